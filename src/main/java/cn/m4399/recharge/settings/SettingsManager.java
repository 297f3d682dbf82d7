/*
 * Applies a settings object in two steps: the debug flag switches FtnnLog logging, then the object
 * itself is installed into the RechargeSettings singleton. SettingsParams is a plain mutable
 * holder with no validation; the orientation check lives only in RechargeSettings.Builder.
 */
package cn.m4399.recharge.settings;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.Currency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 配置管理者
 */
public final class SettingsManager {
    /**
     * Logging is switched before the params are installed. Each apply both changes the global log
     * switch and replaces the params that RechargeSettings reads.
     */
    public void apply(SettingsParams params) {
        FtnnLog.setLogEnabled(params.isDebugEnabled());

        RechargeSettings.getSettings().setSettingsParams(params);
    }

    /**
     * Defaults are debug off, orientation RechargeSettings.PORTRAIT and excess disabled.
     * Union, name and currency start as null.
     */
    public static class SettingsParams {
        private boolean debugEnabled = false;

        private String gameUnion;
        private String gameName;
        private Currency gameCurrency;

        private int orientation = RechargeSettings.PORTRAIT;
        private boolean supportExcess = false;

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        public String getGameUnion() {
            return gameUnion;
        }

        public void setGameUnion(String gameUnion) {
            this.gameUnion = gameUnion;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public Currency getGameCurrency() {
            return gameCurrency;
        }

        public void setGameCurrency(Currency gameCurrency) {
            this.gameCurrency = gameCurrency;
        }

        public int getOrientation() {
            return orientation;
        }

        /**
         * Accepts any int. A value other than PORTRAIT or LANDSCAPE can only arrive when this is
         * called directly rather than through the Builder.
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public boolean isSupportExcess() {
            return supportExcess;
        }

        public void setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
        }
    }
}
