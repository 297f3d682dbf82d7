/*
 * One grid item built from a pay type's server config. putAllowMoney adds each further pay type of
 * the same item by recording its id and widening the allowed money list. setVisible can change
 * visibility after construction.
 */
package cn.m4399.recharge.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值主页宫格中的一项，同一 sdk_rank 的支付类型合并为一项
 */
public class PayChannel {
    public String name;
    public String imageUrl;
    public String allowMoney;
    public boolean visible;
    public boolean hideWhenFirstLaunch;
    public List<Integer> payTypeIds = new ArrayList<Integer>();
    private boolean subscript;

    public PayChannel(int payType, JSONObject cfg) {
        name = cfg.optString("sdk_name");
        imageUrl = cfg.optString("ico_url");
        allowMoney = cfg.optString("sdk_allow_money");
        visible = cfg.optInt("sdk_visible") == 1;
        hideWhenFirstLaunch = cfg.optInt("sdk_hide_first") == 1;
        subscript = cfg.optInt("sdk_subscript") == 1;
        payTypeIds.add(payType);
    }

    public void putAllowMoney(int payType, String money) {
        payTypeIds.add(payType);
        // Joins with a comma, e.g. "10,20" plus "50" gives "10,20,50".
        allowMoney = allowMoney + "," + money;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hasSubscript() {
        return subscript;
    }
}
