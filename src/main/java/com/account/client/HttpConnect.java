/*
 * Sends an HTTP request for each connect call with a supported type and reports the outcome
 * through a ConnectCallback. connect stores the callback, tag, url, params and headers on the
 * instance. It then adds device and app fields to the params through appendGeneralInfo and
 * dispatches on connectType: 2 to a GET with a query string, 3 to a multipart POST, 4 to a
 * urlencoded form POST. Every send path reports code 300 with the body on HTTP 200, 205 on any
 * other status or an exception, and 201 when encoding a parameter throws; connect reports 202 when
 * there is no active network. All of this runs synchronously on the calling thread.
 */
package com.account.client;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.device.AccountLogger;
import com.vivo.device.DeviceInfo;
import com.vivo.device.GzipReader;
import com.vivo.device.Sanitizer;
import com.vivo.md5.Wave;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HttpConnect
{
  private Context context = null;
  /**
   * Opaque object handed back unchanged to the callback with each result.
   */
  private Object tag = null;
  /**
   * Set by connect; every report first checks that it is non-null and that cancelled is false.
   */
  private ConnectCallback callback = null;
  private String url = null;
  private HashMap<String, String> params = null;
  /**
   * Stays -1 until connect sets it; appendGeneralInfo reads it to decide whether to add the s
   * field, so it must be set before that call.
   */
  private int connectType = -1;
  /**
   * Checked before every callback; while it is true no result is delivered.
   */
  private boolean cancelled = false;
  /**
   * Supplies the locale string sent as the locale parameter.
   */
  private Configuration configuration = null;
  /**
   * Starts true, so connect runs appendGeneralInfo on the params before sending.
   */
  private boolean addGeneralInfo = true;
  /**
   * Extra request headers, applied only on the form POST path.
   */
  private HashMap<String,String> headers;
  //connection 超时时间;
  private static int timeout = 20000;

  
  /**
   * Only the context is kept, together with its resource configuration for the locale parameter.
   */
  public HttpConnect(Context cx, String tokenName, String feature)
  {
    this.context = cx;
    
    this.configuration = this.context.getResources().getConfiguration();

  }
  
  /**
   * Collects the values in the map's iteration order, putting an empty string in place of null, so
   * {k=null} yields [""]. HashMap order is not insertion order, so the list order follows the
   * map's hashing.
   */
  public static ArrayList<String> getValues(HashMap<String, String> map) {
      ArrayList<String> values = new ArrayList<String>();
      for (Map.Entry<String, String> entry : map.entrySet()) {
          String value = entry.getValue();
          if (value == null) {
        	  value = "";
          }
          values.add(value);
      }

      return values;
  }

  private void doGet(String url, int connectType)
  {
	  HttpURLConnection connection = null;
	  AccountLogger.debug("HttpConnect", "doHttpConnectionGet ,url : " + url);
			// iterate the params
			String strParams = "";
			// Each pair is URL-encoded and prefixed with &, so a=1 and b="x y" give &a=1&b=x+y.
			Set<Map.Entry<String, String>> entries = this.params.entrySet();
			try {
			    for (Map.Entry<String, String> entry : entries) {
			        String key = URLEncoder.encode(entry.getKey(), "UTF-8");
			        String value = URLEncoder.encode(entry.getValue(), "UTF-8");

			        strParams += "&" + key + "=" + value;
			    }
			}	catch(Exception e) {
				// A null key or value makes URLEncoder throw, which lands here and reports 201
				// before any request is sent.
				e.printStackTrace();
				if ((this.callback != null) && (!this.cancelled)) {
					this.callback.onResult(this, this.tag, 201, null);
				}
				return;
			}
			if (!strParams.equals("")) {
				// The first & becomes ?, turning &a=1&b=x+y into ?a=1&b=x+y; this relies on the
				// url carrying no query of its own.
				url = url + strParams.replaceFirst("&", "?");
			}
			
			// value computed by Wave over the full url, sent as "s"
			String encryptUrl = Wave.b(this.context, url);
			 
			// Joined with & because the query already opened with ?, leaving s as the last
			// parameter.
			url = url + "&s=" + encryptUrl;
			AccountLogger.debug("HttpConnect", "request url=" + Sanitizer.sanitize(url));
		try
        {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();

            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("accept", "text/html");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("accept-charset", "UTF-8");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");

            // This setter is static, so it changes redirect handling for every HttpURLConnection
            // in the process, not only this one.
            HttpURLConnection.setFollowRedirects(true);

            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, including other 2xx codes, reports
            // 205.
            if (connection.getResponseCode() == 200)
            {
                String response = GzipReader.readGzipString(connection.getInputStream());
                if ((this.callback != null) && (!this.cancelled)) {
                    this.callback.onResult(this, this.tag, 300, response);
                }
            } else {
                AccountLogger.error("HttpConnect", "doHttpClientConnect, status code error, status code is " + code);
                if ((this.callback != null) && (!this.cancelled)) {
                    this.callback.onResult(this, this.tag, 205, null);
                }
            }

        }  catch (Exception e) {
            // A malformed URL, a failed connection or a timeout all end here with 205.
            e.printStackTrace();
            AccountLogger.debug("HttpConnect", "error happens, url=" + Sanitizer.sanitize(url)
                    );
            if ((this.callback != null) && (!this.cancelled)) {
                this.callback.onResult(this, this.tag, 205, null);
            }
        } finally {
        	// Disconnect runs on every path once a connection was opened; its own failures are
        	// ignored.
        	if (connection != null) {
        		try {
        			connection.disconnect();
        		} catch (Exception e) {
        		}
        	}
        }
	}

  /**
   * Used to build the from parameter as the package name followed by _game.
   */
  private String getAppPackageName() {
	  String packageName = context.getPackageName();
	  AccountLogger.debug("HttpConnect", "packageNames=" + packageName);
	  return packageName;
	}
  
  private void doPostMultipart(String url, int connectType)
  {
    AccountLogger.debug("HttpConnect", "doHttpConnectionPost" + url);

    int code = 0;
    byte[] buf = null;
    
    // Falls back to an empty map if params is null, although connect always assigns a non-null map
    // before dispatching here.
    HashMap paramsMap;
    if (this.params != null)
    {
      paramsMap = this.params;
    }
    else
    {
      paramsMap = new HashMap();
    }
    HashMap enCodeMap = new HashMap();
    Set<Map.Entry<String, String>> set = paramsMap.entrySet();
    Iterator<Map.Entry<String, String>> iter = set.iterator();

    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      String key = entry.getKey();
      String value = entry.getValue();
      
      // Pairs with an empty or null key or value are dropped, not sent.
      if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value))) {
		continue;
      }

      try {
        // Key and value are URL-encoded even though they go into multipart parts, so the server
        // receives them in encoded form.
        key = URLEncoder.encode(key, "UTF-8");
        value = URLEncoder.encode(value, "UTF-8");

        enCodeMap.put(key, value);
        AccountLogger.debug("HttpConnect", Sanitizer.sanitize(key) + "  " + Sanitizer.sanitize(value));
      } catch (Exception e) {
        e.printStackTrace();
        if ((this.callback != null) && (!this.cancelled)) {
          this.callback.onResult(this, this.tag, 201, null);
        }
        return;
      }
    }

    HttpURLConnection connection = null;
    OutputStream outputStream = null;

    try {
      // A random UUID serves as the boundary, so it is unlikely to occur inside any value.
      String BOUNDARY = UUID.randomUUID().toString();
      URL urlObj = new URL(url);
      connection = (HttpURLConnection)urlObj.openConnection();
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      connection.setUseCaches(false);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setRequestProperty("Charset", "UTF-8");
      connection.setRequestProperty("accept", "text/html");
      connection.setRequestProperty("accept-charset", "UTF-8");
      connection.setRequestProperty("Accept-Encoding", "identity");
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

      outputStream = new DataOutputStream(connection.getOutputStream());

      // Closing delimiter; it is written even when no parts exist, giving a body that holds only
      // the terminator.
      String ends = "--" + BOUNDARY + "--\r\n";
      if (!enCodeMap.isEmpty())
      {
        set = enCodeMap.entrySet();
        iter = set.iterator();
        while (iter.hasNext()) {
          Map.Entry<String, String> entry = iter.next();
          String key = entry.getKey();
          String value = entry.getValue();

          String header = "Content-Disposition: form-data; name=\"" + key + "\"";

          // For key a and value 1 this writes the boundary line, a disposition naming a, the two
          // content headers, an empty line, then 1, each line ended by CRLF.
          String part = "--" + BOUNDARY + "\r\n" + header + "\r\n" + "Content-Type: text/plain; charset=UTF-8\r\n" + "Content-Transfer-Encoding: 8bit\r\n" + "\r\n" + value + "\r\n";

          // getBytes uses the platform default charset; the keys, values and headers are ASCII
          // after URL encoding, so that choice does not alter them.
          outputStream.write(part.getBytes());
        }
      }
      buf = ends.getBytes();
      outputStream.write(buf);

      outputStream.flush();
      // The stream is closed before getResponseCode, which sends the request and waits for the
      // reply.
      outputStream.close();
      code = connection.getResponseCode();
      if (connection.getResponseCode() == 200) {
		String response = GzipReader.readGzipString(connection.getInputStream());
		if ((this.callback != null) && (!this.cancelled))
		  this.callback.onResult(this, this.tag, 300, response);
      }
      else
      {
        AccountLogger.error("HttpConnect", "doHttpClientConnect, status code error, status code is " + code);
        if ((this.callback != null) && (!this.cancelled))
          this.callback.onResult(this, this.tag, 205, null);
      }

    }  catch (Exception e) {
      e.printStackTrace();
      if ((this.callback != null) && (!this.cancelled))
        this.callback.onResult(this, this.tag, 205, null);
    } finally {
      if (connection != null) {
        try {
          connection.disconnect();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  private void appendGeneralInfo(HashMap<String, String> paramsMap)
  {
    if (paramsMap == null) {
      return;
    }
    // Device fields are added only when a TelephonyManager is available; cs and s below are added
    // either way.
    TelephonyManager tm = (TelephonyManager)this.context.getSystemService("phone");
    if (tm != null) {
      String imei = null;
      // getDeviceId needs phone-state permission; without it the SecurityException is caught and
      // imei stays null.
      try {
        imei = tm.getDeviceId();
      } catch (SecurityException e) {
        e.printStackTrace();
      }

      String model = Build.MODEL;
      // A null or "0" id is replaced with a fixed value, so the imei field is always present on
      // this branch.
      if ((imei == null) || (imei.equals("0"))) {
        imei = "012345678987654";
      }

      paramsMap.put("imei", imei);
      paramsMap.put("model", model);
      paramsMap.put("from", getAppPackageName() + "_game");

      paramsMap.put("locale", this.configuration.locale.toString());
      paramsMap.put("countryCode", DeviceInfo.getCountryCode());
      paramsMap.put("apkVerCode", DeviceInfo.getApkVersionCode(this.context));
      // sdkVerCode and verCode are both set here; verCode may be overwritten just below.
      paramsMap.put("sdkVerCode", "1.3.7");
      paramsMap.put("verCode", "1.3.7");
      
      // Requests to Constants.TOKEN_URL that already carry vivotoken send a different verCode; the
      // check reads this.url, so connect must assign url before calling this method.
      if (url.equals(Constants.TOKEN_URL)) {
    	  if (paramsMap.containsKey("vivotoken")) {
    		  paramsMap.put("verCode", "sysapk_3.2.0");
    	  }
      }
    } else {
      AccountLogger.error("HttpConnect", "appendGreneralInfomation, can not get TelephonyManager instance");
    }

    // cs is added before s, so it is among the values s is computed from.
    paramsMap.put("cs", String.valueOf(0));
    // For the two POST types, s is derived from every parameter value in map iteration order and
    // then URL-decoded; GET computes its own s over the full url instead. Any failure is swallowed
    // and s is left out.
    if ((this.connectType == 3) || (this.connectType == 4)) {
    	try {
    		paramsMap.put("s", URLDecoder.decode(Wave.b(this.context, getValues(paramsMap)), "utf-8"));
    	} catch (Exception e) {
    	}
    }
  }
  
  private void doPostForm(String url, int connectType)
  {
    AccountLogger.debug("HttpConnect", "doHttpConnectionPost" + url);

    HashMap paramsMap;
    if (this.params != null)
    {
      paramsMap = this.params;
    }
    else
    {
      paramsMap = new HashMap();
    }
    // Uri.Builder percent-encodes each pair and joins them with &, so {a=1, b=""} yields the query
    // a=1 because b is dropped below.
    Uri.Builder queryBuilder = new Uri.Builder();  
    HashMap enCodeMap = new HashMap();
    Set<Map.Entry<String, String>> entries = paramsMap.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      String key = entry.getKey();
      String value = entry.getValue();

      if ((TextUtils.isEmpty(key)) || 
        (TextUtils.isEmpty(value))) {
        continue;
      }

      try {
        // enCodeMap only records whether any pair survived the filter; the body itself comes from
        // the builder.
        enCodeMap.put(key, value);
        queryBuilder.appendQueryParameter(key, value);
        AccountLogger.debug("HttpConnect", Sanitizer.sanitize(key) + "  " + Sanitizer.sanitize(value));
      } catch (Exception e) {
        e.printStackTrace();
        if ((this.callback != null) && (!this.cancelled)) {
          this.callback.onResult(this, this.tag, 201, null);
        }
        return;
      }
    }

    String query = queryBuilder.build().getEncodedQuery(); 
    
    HttpURLConnection connection = null;
    OutputStream outputStream = null;
    try {
      URL urlObj = new URL(url);
      connection = (HttpURLConnection) urlObj.openConnection();
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      connection.setUseCaches(false);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setRequestProperty("Charset", "UTF-8");
      connection.setRequestProperty("accept-charset", "UTF-8");
      connection.setRequestProperty("connection", "Keep-Alive");
      connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");

      // Caller headers are set after the defaults, so a header of the same name replaces the
      // default value; entries with an empty key or value are skipped.
      if (headers != null){
    	  Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
    	  while (iterator!=null&&iterator.hasNext()) {
    		  Map.Entry<String, String> entry = iterator.next();
    		  String key =  entry.getKey();
    		  String value = entry.getValue();
    		  if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
    			  connection.setRequestProperty(key, value);
    		  }
    	  }
      }
      
      outputStream = new DataOutputStream(connection.getOutputStream());
      // With no surviving pairs the builder's query is null, so the write is skipped and an empty
      // body is posted.
      if (!enCodeMap.isEmpty()) {
    	  outputStream.write(query.getBytes(Charset.forName("UTF-8")));
      }
      
      outputStream.flush();
      outputStream.close();

      int code = connection.getResponseCode();
      if (connection.getResponseCode() == 200) {
    	String response = GzipReader.readGzipString(connection.getInputStream());
        if ((this.callback != null) && (!this.cancelled))
          this.callback.onResult(this, this.tag, 300, response);
      }
      else
      {
        AccountLogger.error("HttpConnect", "doHttpClientConnect, status code error, status code is " + code);
        if ((this.callback != null) && (!this.cancelled))
          this.callback.onResult(this, this.tag, 205, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      if ((this.callback != null) && (!this.cancelled))
        this.callback.onResult(this, this.tag, 205, null);
    } finally {
      if (connection != null) {
        try {
          connection.disconnect();
        }
        catch (Exception e)
        {
        }
      }
    }
  }
  public void release()
  {
  }

  public void connect(String url, HashMap<String, String> headers, HashMap<String, String> params, int connectType, int getOrPost, Object tag, ConnectCallback callback)
  {
    // Without an active network, the callback and tag are stored and 202 is reported at once,
    // without touching params.
    ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService("connectivity");
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    if (networkInfo == null)
    {
      this.callback = callback;
      this.tag = tag;
      if ((this.callback != null) && (!this.cancelled)) {
        this.callback.onResult(this, this.tag, 202, null);
      }return;
    }

    // These fields are read by the send methods, so calling connect again on the same instance
    // replaces the callback, tag and params that later reports use.
    this.callback = callback;
    this.tag = tag;

    this.url = url;

    // A non-null params map is used directly, so the general info fields are also written into the
    // caller's map.
    if (params == null)
      this.params = new HashMap();
    else {
      this.params = params;
    }
    this.headers = headers;
    
    this.connectType = connectType;
    // Runs after url and connectType are assigned, since appendGeneralInfo reads both.
    if (this.addGeneralInfo) {
      appendGeneralInfo(this.params);
    }
    switch (connectType) {
    case 2:
      doGet(this.url, connectType);
      break;
    case 3:
      doPostMultipart(this.url, connectType);
      break;
    case 4:
      doPostForm(this.url, connectType);
      break;
    // An unknown type is only logged; the callback is never called in this case.
    default:
      AccountLogger.error("HttpConnect", "connect, unsupport connect type: " + connectType);
    }
  }
}
