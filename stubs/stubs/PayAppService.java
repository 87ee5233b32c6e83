// Stands in for the pay app com.vivo.unionpay: the binder of its command service
// (com.vivo.unionpay.aidl.CommandService) and the pages its activity and the store open. It keeps
// the client's callback and every command it gets; LoginCommand (20002) is answered with 10001. A
// pay jump (the intent the client starts, handed in by the host as the system would deliver it)
// is answered with 10003 {"status"} and 10002 {"returnCode","outTradeNo","channelOrderNo"} for
// the order it names: cancelled (1 / 101) unless a test sets PAID (0 / 100) or FAILED (2 / 102).
// The store intent's install request id is kept; installFinished reports its status (10005).
package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.vivo.unionpay.aidl.CommandCallbacks;
import com.vivo.unionpay.aidl.ICommandService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayAppService extends ICommandService.Stub {

    public static final String PACKAGE = "com.vivo.unionpay";
    public static final ComponentName SERVICE = new ComponentName(PACKAGE, "com.vivo.unionpay.aidl.CommandService");

    /** The client's bind intent, for ShadowApplication.setComponentNameAndServiceForBindServiceForIntent. */
    public static Intent bindIntent() {
        return new Intent("com.vivo.unionpay.aidl.commandservice").setPackage(PACKAGE).setComponent(SERVICE);
    }

    public enum Outcome { CANCELLED, PAID, FAILED }

    public static class Received {
        public final int id;
        public final JSONObject params;

        Received(int id, JSONObject params) {
            this.id = id;
            this.params = params;
        }
    }

    public final List<Received> commands = new CopyOnWriteArrayList<>();
    public final List<Received> jumps = new CopyOnWriteArrayList<>();
    public volatile CommandCallbacks callback;
    public volatile String callbackPackage;
    public volatile IBinder clientBinder;
    public volatile int installRequestId = -1;
    private volatile Outcome outcome = Outcome.CANCELLED;

    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    // the pay app lives in its own process: clients get the proxy, so every call is a parcel
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public void registerCallback(CommandCallbacks callback, String packageName, int version) {
        this.callback = callback;
        this.callbackPackage = packageName;
    }

    @Override
    public void registerBinder(IBinder binder, String packageName) {
        this.clientBinder = binder;
    }

    @Override
    public void sendCommand(int commandId, String params, String packageName, int version) throws RemoteException {
        JSONObject json = parse(params);
        commands.add(new Received(commandId, json));
        if (commandId == 20002) {
            answer(10001, "appId", json.optString("appId"));
        }
    }

    /** Takes an activity intent the client started; ignores any not meant for the pay app. */
    public void receive(Intent intent) throws RemoteException {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null && "market".equals(data.getScheme()) && PACKAGE.equals(data.getQueryParameter("id"))) {
            installRequestId = intent.getIntExtra("requestId", -1);
            return;
        }
        ComponentName target = intent.getComponent();
        if (target == null || !PACKAGE.equals(target.getPackageName()) || !intent.hasExtra("params")) {
            return;
        }
        JSONObject order = parse(intent.getStringExtra("params"));
        jumps.add(new Received(intent.getIntExtra("type", 0), order));
        Outcome result = outcome;
        String orderId = order.optString("partnerOrderId");
        int status = result == Outcome.PAID ? 0 : result == Outcome.CANCELLED ? 1 : 2;
        answer(10003, "status", status);
        String channelOrderNo = result == Outcome.PAID ? "vp" + Integer.toHexString((order.optString("appId") + orderId).hashCode()) : "";
        answer(10002, "returnCode", 100 + status, "outTradeNo", orderId, "channelOrderNo", channelOrderNo);
    }

    public void installFinished(boolean success) throws RemoteException {
        answer(10005, "requestId", installRequestId, "success", success);
    }

    private void answer(int key, Object... fields) throws RemoteException {
        if (callback == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        callback.onCommand(key, json.toString());
    }

    private static JSONObject parse(String params) {
        try {
            return new JSONObject(params == null ? "{}" : params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
