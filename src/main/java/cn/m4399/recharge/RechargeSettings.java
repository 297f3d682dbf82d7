/*
 * Holds the recharge configuration as a lazily created singleton whose getters all read one
 * SettingsManager.SettingsParams object. Builder fills a fresh params object, and create() hands
 * it to SettingsManager.apply. That call sets logging and installs the object here. Until then
 * params is null, so the getters, setSupportExcess and toString all need create() to have run.
 */
package cn.m4399.recharge;

import cn.m4399.recharge.settings.SettingsManager;
import cn.m4399.recharge.model.Currency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 配置充值信息
 *
 * 1、游戏联盟标识；
 * 2、游戏名称；
 * 3、游戏货币单位及兑换比例；
 * 4、竖屏/横屏；
 * 5、是否支持超额充值；
 * 6、是否开启调试日志。
 */
public class RechargeSettings {
    /**
     * 竖屏
     */
    public static final int PORTRAIT = 0;
    /**
     * 横屏
     */
    public static final int LANDSCAPE = 1;

    /**
     * Created on the first getSettings call and never replaced afterwards.
     */
    private static RechargeSettings instance;
    private SettingsManager.SettingsParams params;

    private RechargeSettings() {
    }

    public static RechargeSettings getSettings() {
        if (instance == null)
            instance = new RechargeSettings();
        return instance;
    }

    public final String getGameUnion() {
        return params.getGameUnion();
    }

    public final String getGameName() {
        return params.getGameName();
    }

    public final Currency getGameCurrency() {
        return params.getGameCurrency();
    }

    public final int getOrientation() {
        return params.getOrientation();
    }

    public final boolean isSupportExcess() {
        return params.isSupportExcess();
    }

    public void setSupportExcess(boolean isSupportExcess) {
        params.setSupportExcess(isSupportExcess);
    }

    /**
     * The reference itself is kept. Later changes through a Builder still holding the same object,
     * or through setSupportExcess, are therefore seen by every getter.
     */
    public void setSettingsParams(SettingsManager.SettingsParams params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Built from the getters, so it also needs params to be set. The currency is appended
        // through its own toString, with no label.
        StringBuilder sb = new StringBuilder("RechargeSettings: {")
                .append("gameUnion: ").append(getGameUnion()).append(", ")
                .append("gameName: ").append(getGameName()).append(", ")
                .append(getGameCurrency()).append(", ")
                .append("orientation: ").append(getOrientation()).append(", ")
                .append("supportExcess: ").append(isSupportExcess()).append("}");

        return sb.toString();
    }

    public static class Builder {
        private SettingsManager settingsManager;
        private SettingsManager.SettingsParams params;

        /**
         * Each Builder owns one params object, so calling create twice installs that same object
         * again.
         */
        public Builder() {
            settingsManager = new SettingsManager();
            params = new SettingsManager.SettingsParams();
        }

        public Builder setDebugEnabled(boolean enabled) {
            params.setDebugEnabled(enabled);
            return this;
        }

        public Builder setGameUnion(String gameUnion) {
            params.setGameUnion(gameUnion);
            return this;
        }

        public Builder setGameName(String gameName) {
            params.setGameName(gameName);
            return this;
        }

        /**
         * Stored as a new Currency(unit, rate). No range check is made on rate here.
         */
        public Builder setGameCurrency(String unit, int rate) {
            params.setGameCurrency(new Currency(unit, rate));
            return this;
        }

        public Builder setOrientation(int orientation) {
            // Any other value is ignored and the earlier orientation stays. For example,
            // setOrientation(2) on a new Builder leaves PORTRAIT.
            if (orientation == PORTRAIT || orientation == LANDSCAPE) {
                params.setOrientation(orientation);
            }
            return this;
        }

        public Builder setSupportExcess(boolean isSupportExcess) {
            params.setSupportExcess(isSupportExcess);
            return this;
        }

        /**
         * The log line is written after apply has set FtnnLog's enabled flag from setDebugEnabled.
         */
        public void create() {
            settingsManager.apply(params);
            FtnnLog.v("RechargeSettings.Builder",
                    new StringBuilder("After RechargeSettings created: ").append(RechargeSettings.getSettings()).toString());
        }
    }
}
