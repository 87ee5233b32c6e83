// Stands in for the account app com.bbk.account: the binder of its "com.bbk.account.aidlService"
// service. It takes the client's callback and answers with the phone's BBKOnLineService account:
// its name, an openid and a token derived from that name (and the caller's package).
package stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

import com.account.client.Md5Utils;
import com.account.sdk.aidl.AccountEventCallback;
import com.account.sdk.aidl.RemoteAccountService;

public class AccountAppService extends RemoteAccountService.RemoteAccountStub {
    private final Context context;

    public AccountAppService(Context context) {
        this.context = context.getApplicationContext();
    }

    // the account app lives in its own process: callers get no local interface, so every call
    // crosses the binder as a parcel
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    public static String openIdOf(String accountName) {
        return Md5Utils.md5("openid:" + accountName).substring(0, 16);
    }

    public static String tokenOf(String accountName, String packageName) {
        return Md5Utils.md5("token:" + accountName + ":" + packageName);
    }

    @Override
    public void setBindIntent(Intent intent) {
    }

    @Override
    public void registerCallback(String packageName, String signKey, AccountEventCallback callback) throws RemoteException {
        Account[] accounts = AccountManager.get(context).getAccountsByType("BBKOnLineService");
        if (accounts.length == 0 || callback == null) {
            return;
        }
        String name = accounts[0].name;
        callback.onAccountInfoResult(name, openIdOf(name), tokenOf(name, packageName), false);
    }
}
