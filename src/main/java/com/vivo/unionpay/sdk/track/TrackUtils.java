/*
 * Sends analytics events as HTTP requests. The track methods build a small map with eventId and
 * one event-specific field; send merges in device, app, account and network parameters. ReportTask
 * then encodes everything into the query string of a POST on a background thread. The endpoint
 * depends on the process region unless a system property overrides it, and failures are only
 * logged.
 */
package com.vivo.unionpay.sdk.track;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.unionpay.utils.DeviceIdentity;
import com.vivo.unionpay.utils.DeviceUtils;
import com.vivo.unionpay.util.Log2;
import com.vivo.unionpay.utils.NetworkInfoUtils;
import com.vivo.unionpay.util.ProcessUtils;
import com.vivo.unionpay.login.manager.AccountManager2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TrackUtils {

    /**
     * Appends each pair as an encoded &name=value, then turns the first & into ?, so the base url
     * must carry no query of its own. Example: base /p with {a=1, b=null} gives /p&a=1&b= and then
     * /p?a=1&b=, with pair order following the map. Null names are skipped and null values become
     * empty. A null url or null params returns the url unchanged.
     */
    public static String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {

        if (url != null && params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();

                if (null == value) {
                    value = "";
                }

                if (name != null) {
                    url = url + "&" + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                }

            }
            url = url.replaceFirst("&", "?");
        }

        return url;
    }

    /**
     * 公共参数
     */
    private static Map<String, String> collectCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "36");
        String packageName = context.getPackageName();
        String imei = DeviceUtils.getImei(context);
        // When the device reports this fixed IMEI value, an empty string is sent instead.
        params.put("imei", ("123456789012345".equals(imei)) ? "" : imei);
        params.put("cm", ProcessUtils.getRegion());
        params.put("model", Build.MODEL);
        params.put("sysversion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("product", String.valueOf(Build.PRODUCT));
        params.put("event_time", String.valueOf(System.currentTimeMillis()));
        params.put("package", packageName);
        // Version code and name are fixed constants here, not read from the package.
        params.put("app_version_code", String.valueOf(1));
        params.put("app_version_name", "1.1");
        String uuid = DeviceIdentity.getInstance(context).getUuid();
        params.put("uuid", uuid);
        formatParams(context, params);
        return params;
    }

    private static void formatParams(final Context context, Map<String, String> params) {
        String userid = AccountManager2.getInstance().getUserId();
        params.put("userid", userid);
        params.put("elapsedtime", String.valueOf(SystemClock.elapsedRealtime()));
        params.put("nt", NetworkInfoUtils.getNetworkType(context));
    }

    /**
     * 事件上报
     *
     * @param eventId
     */
    public static void trackEvent(Context context, String eventId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        send(context, params);
    }

    /**
     * 业务埋点
     *
     * @param eventId
     * @param status  交易状态码，转换后作为 status 字段上报
     */
    public static void trackStatus(Context context, String eventId, int status) {
        // Codes other than 100, 101 and 102 are reported as an empty status; for example, 101
        // sends status 3.
        String reportedStatus = "";
        switch (status) {
            case 100: {
                reportedStatus = "1";
            }
            break;
            case 101: {
                reportedStatus = "3";
            }
            break;
            case 102: {
                reportedStatus = "2";
            }
            break;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("status", reportedStatus);
        send(context, params);
    }

    /**
     * 类型打点
     *
     * @param eventId
     * @param isFinger 为 true 时上报 type 1，否则上报 type 2
     */
    public static void trackType(Context context, String eventId, boolean isFinger) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("type", isFinger ? "1" : "2");
        send(context, params);
    }


    public static void send(Context context, HashMap<String, String> params) {

        // A null map is replaced, so the log shows eventId=null and the common fields are still
        // sent.
        if (params == null) {
            params = new HashMap<>();
        }

        Log2.info("TrackUtils", "report event, eventId=" + params.get("eventId"));

        // Common parameters are merged after the caller's, so they overwrite any caller key with
        // the same name, such as appId. The caller's map itself is modified and handed to the
        // task.
        params.putAll(collectCommonParams(context));
        // THREAD_POOL_EXECUTOR lets several reports run at once instead of queuing on the serial
        // AsyncTask executor.
        new ReportTask(params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class ReportTask extends AsyncTask {

        private HashMap<String, String> params;

        public ReportTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            HttpURLConnection conn = null;
            // The UnsupportedEncodingException thrown by appendQuery is an IOException and lands
            // in the second catch; the connection is closed in finally whatever happens.
            try {
                String url = getReportUrl();

                url = appendQuery(url, params);

                URL httpUrl = new URL(url);
                conn = (HttpURLConnection) httpUrl.openConnection();
                // All data travels in the query string; the POST has no body.
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(5000);
                conn.setDoInput(true);

                // Reading the response code is what connects and sends the request; its value is
                // only logged.
                int resultCode = conn.getResponseCode();

                Log2.debug("TrackUtils", "doInBackground: responseCode " + resultCode);

            } catch (MalformedURLException e) {
                Log2.debug("TrackUtils", "doInBackground: MalformedURLException e = " + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log2.debug("TrackUtils", "doInBackground: IOException e = " + e.toString());
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    private static String getReportUrl() {
        String region = ProcessUtils.getRegion();
        final String URL_REPORT_IN = "https://in-track.example/flyHeart";
        final String URL_RELEASE_REPORT = "https://sg-track.example/flyHeart";

        String url = "";
        // Only region IN selects the first endpoint; every other region uses the second.
        switch (region) {
            case "IN": {
                url = URL_REPORT_IN;
            }
            break;
            default: {
                url = URL_RELEASE_REPORT;
            }
        }
        // A set tsdk.report.url system property wins over the region choice.
        return System.getProperty("tsdk.report.url", url);
    }
}
