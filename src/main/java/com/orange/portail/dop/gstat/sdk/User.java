/*
 * Looks for an email address for the device user. It scans the Google accounts returned by
 * AccountManager and returns the first account name that matches the platform email pattern, or
 * null.
 */
package com.orange.portail.dop.gstat.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * User information sent with the audience.
 * 
 */
final class User {

    /** Account type of the Google accounts */
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    /**
     * Private constructor to forbid use.
     */
    private User() {
    }

    /**
     * Get the user email: the name of the first Google account of the device that is an email.
     * 
     * @param context Context.
     * 
     * @return User email, or <code>null</code> if none is available.
     */
    static String getUserEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
            for (Account account : accounts) {
                // Names that do not match Patterns.EMAIL_ADDRESS are skipped. Accounts are tried
                // in the order AccountManager returns them, so the first match wins.
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            /* Accounts not readable by the application */
        }
        // Reached in three cases: there is no Google account, no name matches, or reading the
        // accounts threw SecurityException.
        return null;
    }
}
