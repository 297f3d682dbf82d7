/*
 * Carries one payment's outcome between the channels, the result page and the finish callback. It
 * is Parcelable so RechargeActivity can put it in the result page's arguments.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次支付的结果
 */
public class PayResult implements Parcelable {
    private int payId;
    private int statusCode;
    private String message;
    private String orderNumber;
    private String warmTip;
    private int tryOther;

    public PayResult(int payId, int statusCode, String message, String orderNumber, String warmTip, int tryOther) {
        this.payId = payId;
        this.statusCode = statusCode;
        this.message = message;
        this.orderNumber = orderNumber;
        this.warmTip = warmTip;
        this.tryOther = tryOther;
    }

    public int getPayId() {
        return payId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only 9000 counts as success; every other code, 9001 included, reads as failure.
     */
    public boolean isSuccess() {
        return statusCode == 9000;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getWarmTip() {
        return warmTip;
    }

    public boolean canTryOther() {
        return tryOther != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR: payId, statusCode, message,
        // orderNumber, warmTip, tryOther; swapping two ints would silently swap their values.
        dest.writeInt(payId);
        dest.writeInt(statusCode);
        dest.writeString(message);
        dest.writeString(orderNumber);
        dest.writeString(warmTip);
        dest.writeInt(tryOther);
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order
            // exactly.
            return new PayResult(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readInt());
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
