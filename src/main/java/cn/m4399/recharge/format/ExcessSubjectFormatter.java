/*
 * Appends to the order subject the game currency bought by the part of the recharge above the
 * amount owed. Recharging 30 against an owed 20 at rate 10 gives the subject plus "+100" and the
 * currency name. When the recharge is not larger, the subject is returned alone.
 */
package cn.m4399.recharge.format;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.Currency;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.utils.common.StringUtils;

public class ExcessSubjectFormatter implements FormatterFactory.Formatter {

    @Override
    public String format(String originValue) {
        int rechargeAmount = StringUtils.str2Int(originValue, 0);
        String ownedMoney = RechargeOrder.getInstance().getOwnedAmount();
        int amount = StringUtils.str2Int(ownedMoney, 0);
        Currency gameCurrency = RechargeSettings.getSettings().getGameCurrency();
        String subject = RechargeOrder.getInstance().getSubject();

        if (amount < rechargeAmount) {
            int excess = (rechargeAmount - amount) * gameCurrency.getRate();
            subject = new StringBuilder(String.valueOf(subject)).append("+").append(excess)
                    .append(gameCurrency.getName()).toString();
        }
        return subject;
    }
}
