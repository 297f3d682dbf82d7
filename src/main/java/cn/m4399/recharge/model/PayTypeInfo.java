/*
 * A pay type id with its config. autoPay is copied at construction, so later changes to
 * config.autoPay do not show here. matches checks money against the config's allowMoney.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 一种支付类型
 */
public class PayTypeInfo {
    public final String id;
    public final ChannelConfig config;
    public final boolean autoPay;

    public PayTypeInfo(String id, ChannelConfig config) {
        this.id = id;
        this.config = config;
        this.autoPay = config.autoPay;
    }

    public boolean matches(String money) {
        return StringUtils.match(money, config.allowMoney);
    }
}
