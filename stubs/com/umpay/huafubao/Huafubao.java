// Stand-in for the Huafubao phone-bill payment SDK (billing): checks the request, never pays.
package com.umpay.huafubao;

import android.app.Activity;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class Huafubao {
    private final HuafubaoListener listener;

    public Huafubao(Activity activity, HuafubaoListener listener) {
        this.listener = listener;
    }

    public void setRequest(Map<String, String> request, boolean needOnlineCheck) {
        for (String k : new String[]{"merId", "goodsId", "orderId", "merDate", "amount"}) {
            String v = request == null ? null : request.get(k);
            if (v == null || v.isEmpty()) {
                listener.onError(5, "缺少参数：" + k);
                return;
            }
        }
        if (!request.get("amount").matches("0*[1-9]\\d{0,9}")) {
            listener.onError(6, "金额格式错误：" + request.get("amount"));
            return;
        }
        String d = request.get("merDate");
        try {
            if (!d.matches("\\d{8}")) throw new IllegalArgumentException();
            LocalDate.parse(d, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            listener.onError(6, "日期格式错误：" + d);
            return;
        }
        listener.onError(7, "话费支付未完成");
    }
}
