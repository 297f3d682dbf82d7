/*
 * Builds a rank-keyed table of pay channels from the pay-config JSON and then, for a typed amount,
 * marks which channels accept it and exposes those as a compact list. parseChannels fills the
 * table, filterChannels is called per amount and sets each channel's visibility, and
 * rebuildVisible copies the visible channels into slots 0, 1, 2… in ascending rank order. Both
 * tables are static, so every instance and caller shares them, and the constructor replaces the
 * table with an empty one.
 */
package cn.m4399.recharge.core;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.Iterator;

import org.json.JSONObject;

/** 根据金额过滤出来的支付方式列表 */
public class PayChannelList {
    private static SparseArray<PayChannel> channelMap;
    private static SparseArray<PayChannel> visibleChannels;

    public PayChannelList() {
        channelMap = new SparseArray<PayChannel>();
    }

    public void parseChannels(JSONObject config) {
        if (channelMap == null) {
            channelMap = new SparseArray<PayChannel>();
        }

        // 相同 sdk_rank 的 pay_t 将被合并，否则原样添加到列表中
        for (Iterator<String> iter = config.keys(); iter.hasNext();) {
            String id = iter.next();

            // Keys must be numeric, because Integer.parseInt throws NumberFormatException on any
            // other key and that ends the whole parse.
            int payType = Integer.parseInt(id);
            JSONObject payTypeCfg = config.optJSONObject(id);

            int rank = payTypeCfg.optInt("sdk_rank");

            // 过滤掉屏蔽的（当前短代类型除外）和 71 支付
            if (PayTypeConstants.blockedPayTypes.contains(payType)
                    && payType != SystemUtils.getSMSType(SdkEnvironment.getAppContext())
                    || payType == 71) {
                continue;
            }
            // Types that share an sdk_rank collapse into one channel: the first type creates it,
            // and later ones only add their sdk_allow_money to it.
            if (channelMap.get(rank, null) != null) {
                channelMap.get(rank).putAllowMoney(payType,
                        payTypeCfg.optString("sdk_allow_money"));
            } else {
                channelMap.put(rank, new PayChannel(payType, payTypeCfg));
            }
        }

        rebuildVisible();
    }

    private static void rebuildVisible() {
        SparseArray<PayChannel> array = new SparseArray<PayChannel>();
        int index = 0;
        // SparseArray walks its keys in ascending order, so ranks {3, 1, 7} with rank 3 hidden
        // give visible slots 0→rank 1 and 1→rank 7.
        for (int i = 0; i < channelMap.size(); i++) {
            PayChannel item = channelMap.valueAt(i);
            if (item != null && item.visible) {
                array.put(index, item);
                index++;
            }
        }
        visibleChannels = array;
    }

    public static SparseArray<PayChannel> filterChannels(String inputMoney) {
        boolean enableExcess = RechargeSettings.getSettings().isSupportExcess();
        for (int i = 0; i < channelMap.size(); i++) {
            PayChannel item = channelMap.valueAt(i);
            if (StringUtils.match(inputMoney, item.allowMoney)) {
                item.setVisible(true);
            } else {
                // When excess is allowed, an amount that is not matched exactly still shows the
                // channel if it does not exceed the channel's largest allowed value.
                if (enableExcess) {
                    item.setVisible(matchesLimit(inputMoney, item.allowMoney));
                } else {
                    item.setVisible(false);
                }
            }
        }
        rebuildVisible();
        return visibleChannels;
    }

    // 金额不超过允许金额中的最大值即可
    private static boolean matchesLimit(String inputMoney, String allowMoney) {
        if (allowMoney != null) {
            int max = -1;
            // Ranges and lists are flattened alike, so "10,50-100" yields 10, 50 and 100, giving a
            // max of 100: input "80" passes and "150" fails. Pieces that don't parse count as 0.
            String[] splits = allowMoney.split(",|-");
            for (int i = splits.length; i > 0; i--) {
                int m = StringUtils.str2Int(splits[i - 1], 0);
                max = max > m ? max : m;
            }
            if (Integer.parseInt(inputMoney) <= max) {
                return true;
            }
        }
        return false;
    }
}
