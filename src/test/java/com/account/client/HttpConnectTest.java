/*
 * Robolectric tests of HttpConnect.connect against AccountServer, checking what each request
 * reports to its ConnectCallback. Success gives 300 with the server's body, a failing status or an
 * unreachable host gives 205, and no active network gives 202 with nothing sent. Each result is
 * recorded as "code tag response", so whole outcomes compare as strings.
 */
package com.account.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {
    private Application app;
    private final List<String> results = new ArrayList<String>();
    private final ConnectCallback callback = new ConnectCallback() {
        public void onResult(HttpConnect connect, Object tag, int code, String response) {
            results.add(code + " " + tag + " " + response);
        }
    };

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        // AccountServer keeps answerStat and lastFields in statics shared by all tests, so both
        // are reset here. A null lastFields is what lets a test prove that nothing was sent.
        AccountServer.answerStat = 200;
        AccountServer.lastFields = null;
        app = RuntimeEnvironment.getApplication();
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("openid", "o123");
        // The space and the ampersand check that the token survives encoding: the server must read
        // back exactly "t 456&x".
        params.put("token", "t 456&x");
        params.put("appId", "105566");
        return params;
    }

    @Test
    public void getMultipartAndFormPostCarryGeneralFieldsAndSignature() throws Exception {
        for (int type : new int[]{2, 3, 4}) {
            results.clear();
            new HttpConnect(app, null, null).connect(Constants.TOKEN_URL, null, params(), type, 1, "tag" + type, callback);
            // The size is checked right after connect, so the callback has already run when
            // connect returns.
            assertEquals(1, results.size());
            String result = results.get(0);
            assertTrue(result, result.startsWith("300 tag" + type + " "));
            JSONObject body = new JSONObject(result.substring(("300 tag" + type + " ").length()));
            assertEquals("type " + type + " signature", 200, body.getInt("stat"));
            // partnerOpenid must match what AccountServer.partnerOpenidOf derives from appId
            // 105566 and openid o123, which proves the caller's fields reached the server intact.
            assertEquals(AccountServer.partnerOpenidOf("105566", "o123"), body.getJSONObject("data").getString("partnerOpenid"));
            assertEquals("t 456&x", AccountServer.lastFields.get("token"));
            // Besides the three caller fields, every request type must carry these general fields,
            // which HttpConnect adds itself.
            for (String field : new String[]{"imei", "model", "from", "locale", "apkVerCode", "sdkVerCode", "verCode", "cs", "s"}) {
                assertTrue(type + " lacks " + field, AccountServer.lastFields.containsKey(field));
            }
        }
    }

    @Test
    public void otherStatusesAndClosedPortGive205() throws Exception {
        new HttpConnect(app, null, null).connect(Constants.BASE_URL + "/no/such/path", null, params(), 4, 1, null, callback);
        int port;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the second connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new HttpConnect(app, null, null).connect("http://127.0.0.1:" + port + "/v2/partner/opentoken", null, params(), 2, 1, null, callback);
        // A wrong path and a refused connection both give 205, with the null tag passed in and no
        // response body.
        assertEquals("[205 null null, 205 null null]", results.toString());
    }

    @Test
    public void noActiveNetworkGives202AndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HashMap<String, String> params = params();
        new HttpConnect(app, null, null).connect(Constants.TOKEN_URL, null, params, 4, 1, "t", callback);
        assertEquals("[202 t null]", results.toString());
        assertNull(AccountServer.lastFields);
        // The caller's map still holds only its three entries, so the general fields were not
        // added into it here.
        assertEquals(3, params.size());
    }
}
