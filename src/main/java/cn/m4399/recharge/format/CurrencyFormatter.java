/*
 * Turns an amount into game-currency text: "6" with rate 10 and name "gold" gives "60gold". A
 * non-numeric amount counts as 0, giving "0gold".
 */
package cn.m4399.recharge.format;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.Currency;
import cn.m4399.recharge.utils.common.StringUtils;

public class CurrencyFormatter implements FormatterFactory.Formatter {

    @Override
    public String format(String originValue) {
        Currency gameCurrency = RechargeSettings.getSettings().getGameCurrency();
        int currency = StringUtils.str2Int(originValue, 0) * gameCurrency.getRate();
        return new StringBuilder(String.valueOf(currency)).append(gameCurrency.getName())
                .toString();
    }

}
