/*
 * Command 20002 whose only parameter is appId, set through setAppId before encoding.
 */
package com.vivo.unionpay.sdk.callback;

public class LoginCommand extends BaseCommand {

    public void setAppId(String appId) {
        params.put("appId", appId);
    }

    @Override
    public int getCommandId() {
        return 20002;
    }
}
