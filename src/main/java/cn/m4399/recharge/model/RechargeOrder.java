/*
 * The single order shared by the SDK. setUserInfo starts a new order from a player map, the pay
 * page writes the sum, bank and card fields, and channels read it to build their requests.
 */
package cn.m4399.recharge.model;

import java.util.HashMap;

/**
 * 当前充值订单：游戏传入的用户信息，以及支付页填写的银行、点卡卡号和密码
 */
public class RechargeOrder {
    /**
     * Created on the first getInstance call, then the same instance is returned to every caller
     * for as long as the class stays loaded.
     */
    private static RechargeOrder instance;

    private HashMap<String, String> userInfo = new HashMap<String, String>();
    private String payBank;
    private String cardSerial;
    private String cardPassword;

    public static RechargeOrder getInstance() {
        if (instance == null) {
            instance = new RechargeOrder();
        }
        return instance;
    }

    public void setUserInfo(HashMap<String, String> info) {
        // Copied, so setSum changes this order only and not the caller's map; null gives an empty
        // map where every getter returns null.
        userInfo = info == null ? new HashMap<String, String>() : new HashMap<String, String>(info);
        // Clears the bank and card entries so a new order never carries the previous order's card
        // data.
        payBank = cardSerial = cardPassword = null;
    }

    public String getUid() {
        return userInfo.get("uid");
    }

    public String getToken() {
        return userInfo.get("token");
    }

    public String getSum() {
        return userInfo.get("sum");
    }

    public void setSum(String sum) {
        userInfo.put("sum", sum);
    }

    public String getSubject() {
        return userInfo.get("subject");
    }

    public String getGoods() {
        return userInfo.get("goods");
    }

    public String getOwnedAmount() {
        return userInfo.get("owned_amount");
    }

    public String getRoleInfo() {
        return userInfo.get("role_info");
    }

    public String getPayBank() {
        return payBank;
    }

    public void setPayBank(String payBank) {
        this.payBank = payBank;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }
}
