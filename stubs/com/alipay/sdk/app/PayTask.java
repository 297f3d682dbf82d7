// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String status, memo;

    public PayTask(Activity activity) {
    }

    public static synchronized void setAnswer(String resultStatus, String memo) {
        status = resultStatus;
        PayTask.memo = memo;
    }

    /**
     * Shows no Alipay checkout, unlike the real SDK; returns the test-set status, or 4000 when
     * none is set.
     */
    public String pay(String orderInfo) {
        Map<String, String> m = new HashMap<>();
        for (String kv : String.valueOf(orderInfo).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim().replaceAll("^\"|\"$", ""));
        }
        for (String k : new String[]{"out_trade_no", "total_fee", "sign", "sign_type"})
            if (m.getOrDefault(k, "").isEmpty()) return "resultStatus={4001};memo={订单参数错误};result={}";
        synchronized (PayTask.class) {
            if (status == null) return "resultStatus={4000};memo={};result={}";
            return "resultStatus={" + status + "};memo={" + (memo == null ? "" : memo) + "};result={" + orderInfo + "}";
        }
    }
}
