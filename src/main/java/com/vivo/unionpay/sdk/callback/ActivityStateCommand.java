/*
 * Command with id 20003 that carries an activity state; setState stores the given code under
 * "state" in the params inherited from BaseCommand.
 */
package com.vivo.unionpay.sdk.callback;

/**
 * State "1" created, "2" resumed, "3" paused, "4" destroyed.
 */
public class ActivityStateCommand extends BaseCommand {

    public void setState(String state) {
        params.put("state", state);
    }

    @Override
    public int getCommandId() {
        return 20003;
    }
}
