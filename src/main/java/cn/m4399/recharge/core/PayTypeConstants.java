/*
 * Holds the fixed sets of pay-type ids that the channel list and the type registry consult. All of
 * them are public and static, and the static initialiser fills them once.
 */
package cn.m4399.recharge.core;

import java.util.HashSet;

/**
 * 记录支付类型的常量记录类
 */
public final class PayTypeConstants {
    // 被屏蔽的支付类型集合
    public static HashSet<Integer> blockedPayTypes = new HashSet<Integer>();
    // 支持的短代计费类型集合
    public static int              smsPayTypes[];
    // 运营商计费类型集合
    public static HashSet<Integer> telecomPayTypes;
    // 完全支持的支付方式集合
    public static HashSet<Integer> supportedPayTypes;

    static {
        // Types in this set are dropped while parsing config, unless the type equals the device's
        // current SMS type.
        blockedPayTypes.add(79);
        blockedPayTypes.add(82);
        blockedPayTypes.add(80);
        smsPayTypes = new int[] { 73, 74, 75 };
        telecomPayTypes = new HashSet<Integer>();
        telecomPayTypes.add(73);
        telecomPayTypes.add(74);
        telecomPayTypes.add(75);
        supportedPayTypes = new HashSet<Integer>();
        supportedPayTypes.add(73);
        supportedPayTypes.add(74);
        supportedPayTypes.add(75);
        supportedPayTypes.add(72);
        supportedPayTypes.add(222);
    }
}
