/*
 * Reads the device region from Android system properties and starts the Vivo union SDK with an app
 * id taken from resources. getRegion reads two properties through reflection in getSystemProperty,
 * with the second as a fallback, then narrows the result to a short list of supported codes before
 * calling back. init reads "vivo_app_id" and passes it to UnionManager.
 */
package com.brabevio.sdk.oversea.vivo.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.core.SdkAbsCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.vivo.unionpay.sdk.UnionManager;

import java.lang.reflect.Method;

public class VivoSdkCore extends SdkAbsCore {
    private static VivoSdkCore instance;

    private VivoSdkCore() {
    }

    public static VivoSdkCore getInstance() {
        // Lazy creation is guarded by the class lock, so concurrent first calls still build only
        // one instance.
        synchronized (VivoSdkCore.class) {
            if (instance == null) {
                instance = new VivoSdkCore();
            }
            return instance;
        }
    }


    /**
     * 获取属性公共方法
     *
     * @param key      对应的key
     * @param defValue 对应的默认值
     * @return return value
     */
    public static String getSystemProperty(String key, String defValue) {
        String value = null;
        try {
            // SystemProperties is reached by reflection, so a missing class or method lands in the
            // catch instead of failing to compile or link.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            // The receiver is null because get(String) is invoked as a static method.
            value = (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null, an empty string and a caught exception all end up returning defValue.
        if (TextUtils.isEmpty(value)) {
            value = defValue;
        }
        return value;
    }

    /**
     * 获得区域码
     *
     * @return region code
     */
    public static String getRegionCode() {
        // "ro.product.country.region" is tried first, and "ro.product.customize.bbk" is read only
        // when the first is empty; if both are empty the result is "".
        String customValue = getSystemProperty("ro.product.country.region", "");
        if (TextUtils.isEmpty(customValue)) {
            customValue = getSystemProperty("ro.product.customize.bbk", "");
        }
        return customValue;
    }

    @Override
    public void getRegion(TSdkCallback callback) {
        String countryCode = VivoSdkCore.getRegionCode();
        LogUtils.d("country Code:" + countryCode);
        // Any code outside IN, ID, PH, TH and MY becomes "US", for example "SG" or an empty string
        // gives "US", while "TH" is passed through.
        if (!"IN".equals(countryCode) && !"ID".equals(countryCode)
                && !"PH".equals(countryCode) && !"TH".equals(countryCode)
                && !"MY".equals(countryCode)) {
            countryCode = "US";
        }
        // The region travels in the data slot of the result with code 2015.
        callback.onResult(new SDKResult(2015, countryCode, "get region success"));
    }

    @Override
    public void init(Activity context, int gameId, String gameKey, TSdkCallback callback) {
        try {
            // An exception thrown here is logged and not rethrown.
            UnionManager.getInstance().init(context, ResourcesUtils.getString("vivo_app_id", context));
        } catch (Exception e) {
            Log.e("turing", "vivo init failed", e);
        }
    }
}
