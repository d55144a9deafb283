/*
 * Hands an app download to the external update package by broadcast and reports it to a
 * StateListener as task 8. launchOrangeUpdate checks that the package is installed and that this
 * app holds the download permission, registers a result receiver, then sends the request. The
 * result broadcast reaches the receiver, which calls onOrangeUpdateFinished to unregister it and
 * pass the code on. The receiver field is the state these steps share: non-null from a launch
 * until a result arrives.
 */
package com.orange.appsplus.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.orange.appsplus.StateListener;
import com.orange.appsplus.catalog.Appli;

public class OrangeUpdateManager {

    private static final String LOG_TAG = "AppsPplus_Utils";

    private static final String ORANGE_UPDATE_PACKAGE = "com.orange.update";
    /**
     * Checked with checkCallingOrSelfPermission, so this app itself must hold it for a launch to
     * go ahead.
     */
    private static final String ORANGE_UPDATE_PERMISSION = "com.orange.update.intent.permission.DOWNLOAD";

    private static final String ORANGE_UPDATE_ACTION_REQUEST = "com.orange.update.intent.action.DOWNLOAD";

    /**
     * Extra keys for the request intent, filled from the Appli in getOrangeUpdateIntent.
     */
    private static final String ORANGE_UPDATE_EXTRA_NAME = "appName";
    private static final String ORANGE_UPDATE_EXTRA_ICON = "iconURL";
    private static final String ORANGE_UPDATE_EXTRA_URL = "downloadURL";
    private static final String ORANGE_UPDATE_EXTRA_PACKAGE = "packageName";

    private static final String ORANGE_UPDATE_ACTION_RESULT = "com.orange.update.intent.action.RESULT";

    private static final String ORANGE_UPDATE_EXTRA_RESULT = "resultCode";

    /**
     * Values expected in the result extra; UNKNOWN is also used when the extra is absent.
     */
    public static final int ORANGE_UPDATE_RESULT_DOWNLOAD_OK = 0;
    public static final int ORANGE_UPDATE_RESULT_DOWNLOAD_ERROR = 1;
    public static final int ORANGE_UPDATE_RESULT_INSTALL_OK = 2;
    public static final int ORANGE_UPDATE_RESULT_INSTALL_ERROR = 3;
    public static final int ORANGE_UPDATE_RESULT_UNKNOWN = 4;

    private final Context mContext;
    /**
     * Null when no result is awaited; set and registered by launchOrangeUpdate, then unregistered
     * and cleared by onOrangeUpdateFinished.
     */
    private OrangeUpdateReceiver mOrangeUpdateResultReceiver;
    private final StateListener mStateListener;

    public OrangeUpdateManager(Context pContext, StateListener pListener) {
        mContext = pContext.getApplicationContext();
        mStateListener = pListener;
    }

    /**
     * Returns true only after the broadcast is sent; when the package is missing or the permission
     * is not granted, it returns false with nothing registered or notified.
     */
    public boolean launchOrangeUpdate(Appli pApp) {
        boolean retVal = false;

        if (MemoryTools.isApplicationInstalled(mContext, ORANGE_UPDATE_PACKAGE)) {
            if (mContext.checkCallingOrSelfPermission(ORANGE_UPDATE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                // Register custom receiver to get installation results later
                if (mOrangeUpdateResultReceiver == null) {
                    mOrangeUpdateResultReceiver = new OrangeUpdateReceiver();
                    // Registered before the broadcast so a quick result is not missed; a launch
                    // while one is pending reuses the receiver already registered.
                    mContext.registerReceiver(mOrangeUpdateResultReceiver, new IntentFilter(ORANGE_UPDATE_ACTION_RESULT));
                }

                // start download with orange update
                Intent updateIntent = getOrangeUpdateIntent(pApp);
                logIntent(updateIntent);
                mContext.sendBroadcast(updateIntent);

                // Notify start of task (task 8: Orange Update)
                if (mStateListener != null) {
                    mStateListener.onStartTask(8, pApp.getName());
                }

                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Unregistering before notifying means a listener that launches again from its callback gets a
     * fresh receiver.
     */
    void onOrangeUpdateFinished(int pCode) {
        // Release result receiver
        mContext.unregisterReceiver(mOrangeUpdateResultReceiver);
        mOrangeUpdateResultReceiver = null;

        // Notify end of task (task 8: Orange Update)
        if (mStateListener != null) {
            mStateListener.onTaskResult(8, pCode);
        }
    }

    private static Intent getOrangeUpdateIntent(Appli pApp) {
        Intent intent = new Intent(ORANGE_UPDATE_ACTION_REQUEST);
        // Setting the package limits delivery to the update app's receivers.
        intent.setPackage(ORANGE_UPDATE_PACKAGE);
        intent.putExtra(ORANGE_UPDATE_EXTRA_PACKAGE, pApp.getPackageName());
        intent.putExtra(ORANGE_UPDATE_EXTRA_NAME, pApp.getName());
        intent.putExtra(ORANGE_UPDATE_EXTRA_ICON, pApp.getIconUrl());
        intent.putExtra(ORANGE_UPDATE_EXTRA_URL, pApp.getLink(Appli.LinkTypes.ORANGE_UPDATE));

        return intent;
    }

    private static void logIntent(Intent pIntent) {
    }

    final class OrangeUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ORANGE_UPDATE_ACTION_RESULT.equals(intent.getAction())) {
                // A result intent without this extra is reported as UNKNOWN rather than as a
                // download outcome.
                final int result = intent.getIntExtra(ORANGE_UPDATE_EXTRA_RESULT, ORANGE_UPDATE_RESULT_UNKNOWN);

                // Notify about the result
                onOrangeUpdateFinished(result);
            }
        }
    }
}
