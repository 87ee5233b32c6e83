/*
 * Fetches the game's remote switches at startup and copies them into GlobalConfig. init sends a
 * signed request with product id, channel, game version, platform, an optional language and a
 * device id. When the response has ret 1, its data is parsed into the singleton's initData and
 * passed to applyInitData before onInitSuccess is called. Every other outcome ends in
 * onInitFailure with a message. Each call overwrites the values of the previous one.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.InitData;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.DeviceIdHelper;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InitManager {

    /**
     * Result of the latest parse; null after malformed JSON.
     */
    private InitData initData;
    private static InitManager instance;

    /**
     * Each path in init's response handler calls exactly one of these.
     */
    public interface InitCallback {
        void onInitSuccess();

        void onInitFailure(String errMsg);
    }

    private InitManager() {
    }

    public static InitManager getInstance() {
        synchronized (InitManager.class) {
            if (instance == null) {
                instance = new InitManager();
            }

            return instance;
        }
    }

    /**
     * initData is always replaced by a new object first; malformed JSON sets it to null, so init
     * reports a failure. Missing keys give 0 from optInt and "" from optString.
     */
    private void parseInitData(String json) {
        initData = new InitData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            initData.setIs_fan(jsonObject.optInt("is_fan"));
            initData.setIs_user(jsonObject.optInt("is_user"));
            initData.setIs_suspension(jsonObject.optInt("is_suspension"));
            initData.setIs_recharge(jsonObject.optInt("is_recharge"));
            initData.setIs_package(jsonObject.optInt("is_package"));
            initData.setIs_customer(jsonObject.optInt("is_customer"));
            initData.setIs_fb(jsonObject.optInt("is_fb"));
            initData.setIs_google( jsonObject.optInt("is_google"));
            initData.setIs_fanurl(jsonObject.optString("is_fanurl"));
            initData.setIs_screenshot( jsonObject.optInt("is_screenshot"));
            initData.setGame_name( jsonObject.optString("game_name"));
            initData.setV_type(jsonObject.optInt("v_type"));
            initData.setV_times(jsonObject.optString("v_times"));
            initData.setV_url(jsonObject.optString("v_url"));
            initData.setV_content(jsonObject.optString("v_content"));
            initData.setNotice_show_type(jsonObject.optInt("notice_show_type"));
            initData.setOnestorekey(jsonObject.optString("onestorekey"));
            initData.setIn_permission(jsonObject.optString("in_permission"));
            initData.setBack_img(jsonObject.optString("back_img"));
            initData.setIs_debug(jsonObject.optInt("is_debug"));
            // Parsed apart from the other keys because Integer.valueOf throws on a missing key
            // (optString gives "") or on text that is not a number; the catch then leaves the
            // default limit level, while "30" gives 30.
            try {
                String limitLevel = jsonObject.optString("limit_level");
                initData.setLimit_level(Integer.valueOf(limitLevel));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            initData = null;
        }
    }

    public void init(Context context, int productId, String turing_channel,String version_name, final InitCallback callback) {
        HashMap<String, String> paramHashMap = new HashMap<>();
        // The product id is sent as decimal text, e.g. 1001 becomes "1001".
        paramHashMap.put("p_id", "" + productId);
        paramHashMap.put("channel_mark", turing_channel);
        paramHashMap.put("game_version", version_name);
        paramHashMap.put("channel", "Android");
        // The language is sent only when one is set.
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE)) {
            paramHashMap.put("lang", SDKConstants.SDK_LANGUAGE);
        }
        // The device id comes from TSdkCore's stored activity, not from the context argument, so
        // that activity must be set before init.
        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(TSdkCore.getInstance().activity);
        String imeiCode = deviceIdHelper.getImei();
        paramHashMap.put("mobile_imei", imeiCode);
        ApiHttpClient.getInstance().postSigned(ApiUrls.initialSwitchUrl, paramHashMap, new ApiCallback() {
            @Override
            public void onFailure(Throwable error) {
                callback.onInitFailure("init fail -->" + error.getMessage());
            }

            @Override
            public void onSuccess(int code, ResponseDate response) {
                // Any ret other than 1 fails with the server's message and leaves GlobalConfig
                // unchanged.
                if (response.getRet() == 1) {
                    parseInitData(response.getDate());
                    if (initData != null) {
                        //保存init返回来的数据
                        InitManager.getInstance().applyInitData(initData);
                        callback.onInitSuccess();
                    } else {
                        callback.onInitFailure("init fail --> init data is null !!");
                    }
                } else {
                    callback.onInitFailure("init fail -->" + response.getMsg());
                }
            }
        });
    }

    /**
     * Public so that stored InitData can be applied without a request; each call overwrites the
     * GlobalConfig fields below.
     */
    public void applyInitData(InitData data) {
        GlobalConfig.isFb = data.getIs_fb();
        GlobalConfig.isGoogle = data.getIs_google();
        GlobalConfig.isFan = data.getIs_fan();
        GlobalConfig.isUser = data.getIs_user();
        GlobalConfig.isSuspension = data.getIs_suspension();
        GlobalConfig.isPackage = data.getIs_package();
        GlobalConfig.isCustomer = data.getIs_customer();
        GlobalConfig.fanUrl = data.getIs_fanurl();
        GlobalConfig.gameName = data.getGame_name();
        GlobalConfig.versionType = data.getV_type();
        GlobalConfig.versionUrl = data.getV_url();
        GlobalConfig.oneStoreKey = data.getOnestorekey();
        GlobalConfig.versionTimes = data.getV_times();
        GlobalConfig.isRecharge = data.getIs_recharge();
        GlobalConfig.limitLevel = data.getLimit_level();
        GlobalConfig.noticeType = data.getNotice_show_type();

        // Only a value of 1 turns debug on; a missing key gives 0 and turns it off.
        if (data.getIs_debug() == 1) {
            GlobalConfig.isDebug = true;
        } else {
            GlobalConfig.isDebug = false;
        }
        // A v_content of "0" leaves the previous version text in place; anything else, even "",
        // replaces it.
        if (!"0".equals(data.getV_content())) {
            GlobalConfig.versionContent = data.getV_content();
        }
        String in_permission = data.getIn_permission();
        // Each flag is set by a substring check, e.g. "google,vivo" turns googlePermission and
        // vivoPermission on and the other three off; an empty or missing value changes none of
        // them.
        if (!TextUtils.isEmpty(in_permission)) {
            if (in_permission.contains("web")) {
                GlobalConfig.webPermission = true;
            } else {
                GlobalConfig.webPermission = false;
            }

            if (in_permission.contains("google")) {
                GlobalConfig.googlePermission = true;
            } else {
                GlobalConfig.googlePermission = false;
            }

            if (in_permission.contains("onestore")) {
                GlobalConfig.oneStorePermission = true;
            } else {
                GlobalConfig.oneStorePermission = false;
            }

            if (in_permission.contains("oppo")) {
                GlobalConfig.oppoPermission = true;
            } else {
                GlobalConfig.oppoPermission = false;
            }

            if (in_permission.contains("vivo")) {
                GlobalConfig.vivoPermission = true;
            } else {
                GlobalConfig.vivoPermission = false;
            }
        }
    }
}
