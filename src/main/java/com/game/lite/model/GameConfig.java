/*
 * Built through parse from the data object of the config answer. Missing text fields read as empty
 * strings, while the AppsFlyer and AdWords parts stay null unless their objects are present. The
 * close URLs always form an array, which may be empty.
 */
package com.game.lite.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's config as the server's getInfoBeforeAuthen answer gives it.
 */
public class GameConfig {
    private String lang;
    private String facebookId;
    private String googleAnalyticsId;
    private AppsFlyerConfig appsflyer;
    private AdwordsConfig adwords;
    private String[] listUrlClose;

    public static GameConfig parse(JSONObject json) throws JSONException {
        GameConfig config = new GameConfig();
        // A missing key reads as an empty string.
        config.lang = json.optString("lang");
        config.facebookId = json.optString("facebook_id");
        config.googleAnalyticsId = json.optString("google_analytics_id");
        JSONObject appsflyer = json.optJSONObject("appsflyer");
        if (appsflyer != null) {
            // A missing use_http reads as false.
            config.appsflyer = new AppsFlyerConfig(appsflyer.optString("dev_key"), appsflyer.optString("currency"), appsflyer.optBoolean("use_http"));
        }
        JSONObject adwords = json.optJSONObject("adwords");
        if (adwords != null) {
            config.adwords = new AdwordsConfig(adwords.optString("conversion_id"));
        }
        JSONArray urls = json.optJSONArray("close_urls");
        // A missing array gives a zero-length array rather than null; for example, ["a","b"] gives
        // length 2 and keeps that order.
        config.listUrlClose = new String[urls == null ? 0 : urls.length()];
        for (int i = 0; i < config.listUrlClose.length; i++) {
            config.listUrlClose[i] = urls.getString(i);
        }
        return config;
    }

    public String getLang() {
        return lang;
    }

    /**
     * The only setter; lang can be changed after parsing.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleAnalyticsId() {
        return googleAnalyticsId;
    }

    public AppsFlyerConfig getAppsflyer() {
        return appsflyer;
    }

    public AdwordsConfig getAdwords() {
        return adwords;
    }

    public String[] getListUrlClose() {
        return listUrlClose;
    }

    /**
     * Only set when the answer has an appsflyer object.
     */
    public static class AppsFlyerConfig {
        private String devKey;
        private String currency;
        private boolean useHttp;

        public AppsFlyerConfig(String devKey, String currency, boolean useHttp) {
            this.devKey = devKey;
            this.currency = currency;
            this.useHttp = useHttp;
        }

        public String getDevKey() {
            return devKey;
        }

        public String getCurrency() {
            return currency;
        }

        public boolean isUseHttp() {
            return useHttp;
        }
    }

    /**
     * Only set when the answer has an adwords object.
     */
    public static class AdwordsConfig {
        private String conversionId;

        public AdwordsConfig(String conversionId) {
            this.conversionId = conversionId;
        }

        public String getConversionId() {
            return conversionId;
        }
    }
}
