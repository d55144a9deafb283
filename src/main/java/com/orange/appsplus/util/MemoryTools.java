package com.orange.appsplus.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Utility class used to deal with installed packages and external storage
 * 
 */
public final class MemoryTools {

    /**
     * Static helpers for installed packages and external storage; not instantiable.
     */
    private static final String LOG_TAG = "AppsPplus_Utils";

    /**
     * Launches an application given a package name.
     * 
     * @param pContext Context
     * @param pPackageName Package name
     * @return boolean Return TRUE when the application has been correctly launched, FALSE otherwise
     */
    public static boolean launchApplication(Context pContext, String pPackageName) {
        boolean retVal = false;

        PackageManager packMgr = pContext.getPackageManager();
        if (packMgr != null) {
            try {
                // Returns null for packages with no launcher activity, which is reported as false.
                Intent launcher = packMgr.getLaunchIntentForPackage(pPackageName);
                if (launcher != null) {
                    pContext.startActivity(launcher);
                    retVal = true;
                }
            } catch (ActivityNotFoundException anfe) {
                // Nothing to do
            } catch (NullPointerException npe) {
                // Nothing to do
            }
        }
        return retVal;
    }

    /**
     * Check whether an application given its package name is installed.
     * 
     * @param pContext Context
     * @param pPackageName Package name
     * @return Return TRUE when the application is installed, FALSE otherwise
     */
    public static boolean isApplicationInstalled(Context pContext, String pPackageName) {
        boolean retVal = false;

        PackageManager packMgr = pContext.getPackageManager();
        if ((packMgr != null) && (pPackageName != null)) {
            try {
                // Flags 0 asks only for basic package info; an unknown name throws instead of
                // returning null.
                PackageInfo info = packMgr.getPackageInfo(pPackageName, 0);
                retVal = (info != null);
            } catch (PackageManager.NameNotFoundException nnfe) {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Creates a new directory located outside the device storage part
     * 
     * @param pName Directory name (absolute)
     * @return boolean Return TRUE when the directory exists or has been correctly created
     */
    public static boolean createExternalDirectory(String pName) {
        boolean retVal = false;

        // Check external directory is accessible
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File d = new File(pName);
            // Also true when a plain file already exists under that name, not only a directory.
            retVal = (d.exists()) || (d.mkdirs());
        }

        return retVal;
    }

    /**
     * Deletes the files of a directory located outside the device storage part
     * 
     * @param pName Directory name (absolute)
     * @return boolean Return TRUE when all the files have been correctly deleted
     */
    public static boolean clearExternalDirectoryContent(String pName) {
        boolean retVal = false;

        // Check external directory is accessible
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An unmounted card gives false, but a missing directory counts as nothing to delete
            // and gives true.
            retVal = true;
            File d = new File(pName);
            if (d.exists() && d.isDirectory()) {
                // Only direct children are deleted; a non-empty subdirectory fails to delete and
                // makes the result false.
                File[] list = d.listFiles();
                for (int index = 0; list != null && index < list.length; index++) {
                    // Uses &= rather than stopping early, so every file is attempted even after
                    // one fails.
                    retVal &= list[index].delete();
                }
            }
        }

        return retVal;
    }

    private MemoryTools() {
    }
}
