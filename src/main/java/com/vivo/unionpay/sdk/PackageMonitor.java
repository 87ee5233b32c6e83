/*
 * Holds one pending pair of retry and cancel tasks plus the activity that dialogs are shown on;
 * each new prompt replaces them. The check methods return true to let the caller proceed and false
 * when the prompt has taken over. In the false case the caller's listener is answered later,
 * either by the repeated UnionManager call or by the cancel task. requestId counts install
 * attempts so that a status for an older attempt is dropped, and handleStatus must be called by
 * whatever receives the install status.
 */
package com.vivo.unionpay.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vivo.unionpay.sdk.open.PayOrder;
import com.vivo.unionpay.sdk.open.PayResultListener;
import com.vivo.unionpay.sdk.open.StatusListener;
import com.vivo.unionpay.util.Log2;

/**
 * Lets login and pay through only while the pay app is usable; otherwise shows the install prompt.
 * Install opens the store with a request id; the install status (10005) for that id runs the
 * waiting login or pay again, or on failure shows the prompt again (forceUpdate) or cancels it.
 */
public class PackageMonitor {

    private static final String TAG = "PackageMonitor";
    /**
     * The package whose installed, enabled state decides whether login and pay may go ahead.
     */
    private static final String PAY_PACKAGE = "com.vivo.unionpay";

    private final Context context;
    private boolean forceUpdate = false;
    private boolean allowSystem = true;
    /**
     * Incremented by each install attempt; handleStatus acts only on the current value.
     */
    private int requestId = 0;
    private Activity promptActivity;
    /**
     * Null means nothing is waiting, so handleStatus ignores any status.
     */
    private Runnable retryTask;
    private Runnable cancelTask;

    public PackageMonitor(Context context) {
        this.context = context;
    }

    /**
     * forceUpdate: the prompt cannot be cancelled and a failed install prompts again;
     * allowSystem: a pay app preinstalled as a system app counts as installed.
     */
    public void setFlags(boolean forceUpdate, boolean allowSystem) {
        this.forceUpdate = forceUpdate;
        this.allowSystem = allowSystem;
    }

    /**
     * Only logs; pending tasks and requestId are unchanged.
     */
    public void onPackageRemoved() {
        Log2.info(TAG, "pay app removed");
    }

    public boolean checkLogin(final Activity activity, String appId, final PayResultListener listener) {
        // True tells the caller to go on with login; false means the prompt now owns the outcome.
        if (isPayAppUsable()) {
            return true;
        }
        Log2.info(TAG, "checkLogin, pay app not usable, appId = " + appId);
        prompt(activity, new Runnable() {
            @Override
            public void run() {
                // The retry repeats the login through UnionManager with the same activity and
                // listener.
                UnionManager.getInstance().login(activity, listener);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Cancelling answers the login listener with 101 and empty strings.
                listener.onResult(101, "", "");
            }
        });
        return false;
    }

    public boolean checkPay(final Activity activity, final PayOrder payOrder, final StatusListener statusListener, final int payChannel) {
        if (isPayAppUsable()) {
            return true;
        }
        Log2.info(TAG, "checkPay, pay app not usable");
        prompt(activity, new Runnable() {
            @Override
            public void run() {
                // The retry repeats the pay through UnionManager with the same order, listener and
                // channel.
                UnionManager.getInstance().pay(activity, payOrder, statusListener, payChannel);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Cancelling reports status 1 to the pay listener.
                statusListener.onStatus(1);
            }
        });
        return false;
    }

    public void handleStatus(int requestId, boolean success) {
        Log2.debug(TAG, "handleStatus, requestId = " + requestId + ", success = " + success);
        // Drops a stale or unexpected status; for example, after two installs requestId is 2, so a
        // late status for 1 is ignored.
        if (requestId != this.requestId || retryTask == null) {
            return;
        }
        if (success) {
            Runnable task = retryTask;
            // Cleared before running, so a repeated success for the same id cannot run the retry
            // twice.
            retryTask = null;
            task.run();
        } else if (forceUpdate) {
            // A forced update shows the same prompt again and keeps the same tasks.
            showInstallDialog();
        } else {
            cancel();
        }
    }

    private boolean isPayAppUsable() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PAY_PACKAGE, 0);
            // The package must be enabled, and a system app counts only when allowSystem is set;
            // for example, a preinstalled copy with allowSystem false gives false and leads to the
            // prompt.
            return info.enabled && (allowSystem || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed counts as not usable.
            return false;
        }
    }

    private void prompt(Activity activity, Runnable retry, Runnable cancel) {
        // The earlier pair of tasks, if any, is dropped without being run.
        promptActivity = activity;
        retryTask = retry;
        cancelTask = cancel;
        showInstallDialog();
    }

    private void showInstallDialog() {
        // Built on promptActivity, not on the stored context, because a dialog needs an activity
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(promptActivity)
                .setTitle(LocaleStrings.getLocalizedString("a"))
                .setMessage(LocaleStrings.getLocalizedString("b") + "\n" + LocaleStrings.getLocalizedString("c"))
                .setCancelable(!forceUpdate)
                .setPositiveButton(LocaleStrings.getLocalizedString("d"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install();
                    }
                });
        // Only an optional prompt has a cancel button, and both that button and dismissal run
        // cancel.
        if (!forceUpdate) {
            builder.setNegativeButton(LocaleStrings.getLocalizedString("e"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel();
                        }
                    });
        }
        builder.show();
    }

    private void install() {
        // Incremented before launching so the new id names this attempt; any status for earlier
        // ids no longer matches.
        requestId++;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PAY_PACKAGE));
        // Carries the attempt id in the intent under the extra name requestId.
        intent.putExtra("requestId", requestId);
        // Needed because the stored context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log2.error(TAG, "install failed: " + e.getMessage());
            handleStatus(requestId, false);
        }
    }

    private void cancel() {
        Runnable task = cancelTask;
        // Both tasks are cleared before the cancel task runs, so it runs at most once and later
        // statuses find nothing waiting.
        retryTask = null;
        cancelTask = null;
        if (task != null) {
            task.run();
        }
    }
}
