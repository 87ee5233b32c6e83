/*
 * Command 20001 with no parameters, so its encoded params are "{}".
 */
package com.vivo.unionpay.sdk.callback;

public class InitCommand extends BaseCommand {

    @Override
    public int getCommandId() {
        return 20001;
    }
}
