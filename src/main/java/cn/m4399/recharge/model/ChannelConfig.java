/*
 * Only the JSON constructor fills the four server rules. optString and optInt give an empty string
 * or 0 for missing keys, so autoPay is true only when sdk_auto_pay is exactly 1. The display
 * fields stay null until set elsewhere.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * 支付类型的配置：服务端 JSON 给出金额、等待等规则，m4399_rec_paytype.xml 给出展示文字
 */
public class ChannelConfig {
    public String allowMoney;
    public boolean autoPay;
    public int waitSeconds;
    public String timeoutTip;

    public String shortName;
    public String unit;
    public String pageTitle;
    public String instructionLink;
    public String instructionTitle;
    public String telephone;

    public ChannelConfig() {
    }

    public ChannelConfig(JSONObject json) {
        allowMoney = json.optString("sdk_allow_money");
        autoPay = json.optInt("sdk_auto_pay") == 1;
        waitSeconds = json.optInt("sdk_wait_seconds");
        timeoutTip = json.optString("sdk_timeout_tip");
    }
}
