/*
 * Keeps one process-wide connection to a command service in another package and relays commands
 * both ways. init stores the application context and a main-thread handler, launches that
 * package's activity, then binds the service after 100 ms and sends an InitCommand. Outgoing
 * commands go through sendCommandToServer, which parks one command and rebinds while no service
 * proxy is held; onServiceConnected registers the callback and then flushes the parked command.
 * Incoming commands arrive through the registered callback, are mapped by id in onServerCommand
 * and run on the main thread.
 */
package com.vivo.unionpay.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.unionpay.aidl.CommandCallbacks;
import com.vivo.unionpay.aidl.ICommandService;
import com.vivo.unionpay.util.Log2;
import com.vivo.unionpay.sdk.callback.BaseCallback;
import com.vivo.unionpay.sdk.callback.BaseCommand;
import com.vivo.unionpay.sdk.callback.InitCommand;
import com.vivo.unionpay.sdk.callback.InstallCallback;
import com.vivo.unionpay.sdk.callback.JumpCallback;
import com.vivo.unionpay.sdk.callback.JumpCommand;
import com.vivo.unionpay.sdk.callback.LoginCallback;
import com.vivo.unionpay.sdk.callback.PayCallback;

public class CommandClient {

    /**
     * Application context and main-looper handler are set by init; until init runs they are null
     * and every method that uses them fails.
     */
    private Context context;
    private Handler handler;

    private ICommandService remoteService;
    /**
     * At most one command waits for the connection, so a second send before connecting replaces
     * the first.
     */
    private BaseCommand pendingCommand;

    private static CommandClient instance;

    private CommandClient() {
    }

    public static synchronized CommandClient getInstance() {
        if (instance == null) {
            instance = new CommandClient();
        }
        return instance;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log2.info("CommandClient", "onServiceConnected");

            // Cleared again in onServiceDisconnected, which sends later commands back to the
            // park-and-rebind path.
            remoteService = ICommandService.Stub.asInterface(service);

            boolean register = true;
            try {
                // Registration comes before the parked command is flushed so that replies to it
                // can reach the callback; a RemoteException is only logged, and the parked command
                // is still sent.
                remoteService.registerCallback(callback, context.getPackageName(), 1);
                remoteService.registerBinder(new Binder(), context.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
                register = false;
            }
            Log2.debug("CommandClient", "onServiceConnected, register = " + register);

            // remoteService is set by now, so this call takes the direct path and does not park
            // the command again.
            if (pendingCommand != null) {
                sendCommandToServer(context.getPackageName(), pendingCommand);
                pendingCommand = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log2.debug("CommandClient", "onServiceDisconnected, name = " + name);
            remoteService = null;
        }
    };

    /**
     * onServerCommand posts each command to the main-thread handler, so the thread this callback
     * runs on does not matter.
     */
    private CommandCallbacks.ServiceCallback callback = new CommandCallbacks.ServiceCallback() {
        @Override
        public void onCommand(int commandId, String commandValue) {
            onServerCommand(commandId, commandValue);
        }
    };

    private boolean bindRemoteService() {
        // Action, package and component are all fixed, so the bind targets one service;
        // bindService returns false when that service cannot be bound.
        Intent intent = new Intent("com.vivo.unionpay.aidl.commandservice");
        intent.setPackage("com.vivo.unionpay");
        intent.setComponent(new ComponentName("com.vivo.unionpay", "com.vivo.unionpay.aidl.CommandService"));
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void pullUpUnion() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.unionpay", "com.vivo.unionpay.ui.UnionActivity"));
            // NEW_TASK is needed because an application context, not an activity, starts the
            // activity; any launch failure is only logged, and init goes on to bind anyway.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log2.error("CommandClient", "doPullup is failed");
        }
    }

    /**
     * 处理、解析Server的指令
     */
    public void onServerCommand(int commandKey, String commandData) {
        BaseCallback command = null;

        // Ids map 10001 to login, 10002 to pay, 10003 to jump and 10005 to install; any other id,
        // such as 10004, leaves command null and is only logged.
        switch (commandKey) {
            case 10001:
                command = new LoginCallback();
                break;
            case 10002:
                command = new PayCallback();
                break;
            case 10003:
                command = new JumpCallback();
                break;
            case 10005:
                command = new InstallCallback();
                break;
        }

        if (command != null) {
            final BaseCallback finalCommand = command;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finalCommand.exec(context, commandData);
                }
            });
        } else {
            Log2.error("CommandClient", "onReceiveServerCommand, null command, commandKey = " + commandKey);
        }
    }

    /**
     * sdk初始化
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(this.context.getMainLooper());

        pullUpUnion();
        // The 100 ms delay lets the launched activity start before binding; the bind result is
        // logged, and the InitCommand is parked if the connection is not up yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log2.info("CommandClient", "init, result = " + bindRemoteService());
                sendCommandToServer(CommandClient.this.context.getPackageName(), new InitCommand());
            }
        }, 100);
    }

    /**
     * 发送指令到Server
     */
    public void sendCommandToServer(String packageName, BaseCommand command) {
        // With no proxy the command is parked and a bind is attempted; onServiceConnected delivers
        // it later.
        if (remoteService == null) {
            Log2.warn("CommandClient", "sendCommandToServer error, remoteService is null! command = " + command.getClass().getSimpleName());
            pendingCommand = command;
            Log2.warn("CommandClient", "sendCommandToServer, result = " + bindRemoteService());
        } else if (command instanceof JumpCommand) {
            ((JumpCommand) command).launch();
        } else {
            // Jump commands from the branch above are launched locally and never cross the binder,
            // though only once a connection exists; all others go as id plus encoded params with
            // the caller package and the constant 1, and a RemoteException drops the command after
            // logging.
            try {
                remoteService.sendCommand(command.getCommandId(), command.encodeParams(), packageName, 1);
            } catch (RemoteException e) {
                Log2.debugException("CommandClient", "sendCommandToServer exception: ", e);
            }
        }
    }
}
