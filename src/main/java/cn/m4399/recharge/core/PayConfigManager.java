/*
 * Fetches the SDK's pay configuration from the server on each load call, keeps it in memory, and
 * backs it up in local preferences for when a later fetch fails. load posts the game union id. An
 * HTTP success with a body goes to onConfigReceived, while a null body or an HTTP failure goes to
 * fallbackToCache. Only a freshly parsed pay_config is stored in config, whereas the fallback path
 * hands the cached copy to the callback without storing it. SdkEnvironment must be initialised
 * first, because load reads its app context.
 */
package cn.m4399.recharge.core;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取和管理 SDK 的支付配置
 * 
 */
public class PayConfigManager {
    /**
     * getInstance creates this lazily. Every caller shares this one manager, including the
     * callback set by the latest load.
     */
    private static PayConfigManager instance;

    // 是否已经完成拉取并解析
    private boolean                 loaded;
    // 为 true 时拉取失败不回退到缓存
    private boolean                 fromCache;
    // 封装的配置缓存类
    private PropertyUtils           cache;
    private JSONObject              config;
    private PayConfigCallback       callback;
    /**
     * Used when load gets a null listener, so the response paths can call the callback without
     * null checks.
     */
    private PayConfigCallback       emptyCallback = new PayConfigCallback() {

                                                      @Override
                                                      public void onSuccess(JSONObject config) {
                                                      }

                                                      @Override
                                                      public void onFailure(int statusCode) {
                                                      }

                                                  };

    private PayConfigManager() {
        loaded = false;
    }

    public static PayConfigManager getInstance() {
        if (PayConfigManager.instance == null) {
            PayConfigManager.instance = new PayConfigManager();
        }

        return PayConfigManager.instance;
    }

    public JSONObject getConfig() {
        return this.config;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * Each call replaces the cache handle and the callback, so a response from an earlier request
     * that is still running reports to the newest listener.
     */
    public void load(boolean useCache, PayConfigCallback listener) {
        this.fromCache = useCache;
        this.cache = new PropertyUtils(SdkEnvironment.getAppContext(), "rec_sdk", "pay_config");
        this.callback = listener == null ? this.emptyCallback : listener;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());

        client.post("http://m.recharge.example/pay/sdk_pay_notify.php?ac=paycon", params,
                new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A success reply whose body came through as null is handled the same as a failed
                // request.
                if (response != null) {
                    onConfigReceived(response);
                } else {
                    fallbackToCache();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                fallbackToCache();
            }
        });
    }

    /**
     * The version is saved before the content is checked, so a response with a version but an
     * empty or malformed pay_config still updates the stored version while falling back to the
     * cache.
     */
    private void onConfigReceived(JSONObject response) {
        /** 向持久化更新版本号 */
        String version = response.optString("version");
        if (!StringUtils.isEmpty(version)) {
            saveProperty("pay_config_version", version);
        }

        String configMerged = response.optString("pay_config");
        JSONObject received = null;
        if (!StringUtils.isEmpty(configMerged)) {
            try {
                received = new JSONObject(configMerged);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /** 配置为空或无法解析：与拉取失败同样处理 */
        if (received == null) {
            fallbackToCache();
            return;
        }
        /** 备份到持久化 */
        saveProperty("pay_config_content", configMerged);
        /** 覆盖本地配置 */
        this.config = received;

        // Icons are requested only after config is replaced, because preloadIcons walks
        // this.config. After that, loaded is set and the callback fires.
        preloadIcons();

        loaded = true;
        this.callback.onSuccess(this.config);
    }

    private void preloadIcons() {
        // 预加载图标
        ImageLoader imageLoader = SdkEnvironment.getImageLoader();
        DisplayImageOptions options = SdkEnvironment.getImageOptions();
        for (Iterator<String> iterator = config.keys(); iterator.hasNext();) {
            String key = iterator.next();
            // Each top-level entry is read as a JSON object holding an ico_url. The image loader
            // fetches that URL into its memory and disk caches with no listener.
            String url = this.config.optJSONObject(key).optString("ico_url");
            imageLoader.loadImage(url, options, null);
        }
    }

    private void fallbackToCache() {
        // With fromCache false, a failed fetch is answered from the last stored
        // pay_config_content. 3008 is reported when nothing is stored or the stored text no longer
        // parses.
        if (!fromCache) {
            try {
                JSONObject config = readCachedConfig("pay_config_content");
                if (config != null) {
                    this.callback.onSuccess(config);
                } else {
                    this.callback.onFailure(3008);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.callback.onFailure(3008);
        }
    }

    private void saveProperty(String key, String value) {
        this.cache.setProperty(key, value);
    }

    /**
     * Returns null for a missing key or for text that is not valid JSON, which lets the caller
     * choose between success and failure.
     */
    private JSONObject readCachedConfig(String key) {
        String configCached = this.cache.getProperty(key, null);
        JSONObject config = null;

        if (configCached != null) {
            try {
                config = new JSONObject(configCached);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public interface PayConfigCallback {

        void onSuccess(JSONObject config);

        /**
         * Notify the async operation was failed.
         * 
         * @param errorCode 错误码
         */
        void onFailure(int errorCode);
    }
}
