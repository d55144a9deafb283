package com.orange.portail.dop.gstat.sdk;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * GStat Android SDK.
 * 
 */
public final class Gstat {

    /** TAG_LOG class name for log message display */
    private static final String TAG = Config.TAG_LOG;

    /**
     * Private constructor to forbid use.
     */
    private Gstat() {
    }

    /**
     * Set default setting attribute for GStat SDK.
     * 
     * @param context Context.
     * @param host GStat host name. Can be set to <code>null</code>.
     * @param userId User identifier.
     * @param listener Return status through listener. Can be set to <code>null</code>.
     * 
     * @return <code>true</code> if all tests have succeeded.
     */
    public static boolean setDefaults(Context context, String host, String userId, OnTaskCompleted listener) {
        // Preferences are written only after every check passes, so a rejected call leaves the
        // stored host and user id unchanged.
        String hostRetrieved;
        /* Check mandatory constraint */
        /* Successfully on getting context? */
        try {
            Utils.checkContext(context);

            /* Successfully on getting host? */
            if (host != null) {
                hostRetrieved = host;
            } else {
                // A null host falls back to the host stored by an earlier call; that value is
                // validated like a passed one.
                hostRetrieved = Utils.getPref(context, Config.SP_KEY_HOST);
            }
            /* Is set host compliant with the format? */
            Utils.checkHost(hostRetrieved);

            /* Is set user identifier compliant with the length? */
            Utils.checkUserIdLength(userId);
        } catch (StatusCodeException e) {
            /* Listener exists */
            if (listener != null) {
                Utils.processError(listener, e);
            }
            return false;
        }

        /* All tests have succeeded, save preferences */
        Utils.savePrefs(context, Config.SP_KEY_HOST, hostRetrieved);
        // The host is saved back even when it came from preferences.
        Utils.savePrefs(context, Config.SP_KEY_USER_ID, userId);

        /* Set SDK logs */
        if (listener != null) {
            int statusCode = Config.STATUS_CODE_SUCCESS;
            listener.onSuccess(statusCode, Config.getStatusMsg().get(statusCode));
        }
        return true;
    }

    /**
     * Audience method.
     * 
     * @param context Context.
     * @param host GStat host name. Can be set to <code>null</code>.
     * @param userId User identifier. Can be set to <code>null</code>.
     * @param path GStat path.
     * @param referrer Referrer. Can be set to <code>null</code>.
     * @param magicIds Magic Id list. Can be set to <code>null</code>.
     * @param campaignId Campaign Id. Can be set to <code>null</code>.
     * @param campaignType Campaign type. Can be set to <code>null</code>.
     * @param listener Return status through listener. Can be set to <code>null</code>.
     * 
     * @return <code>true</code> if all tests have succeeded.
     */
    public static boolean audience(Context context, String host, String userId, String path, String referrer,
            String magicIds, Integer campaignId, String campaignType, OnTaskCompleted listener) {

        // The return value says only whether the request was queued; the server's answer reaches
        // the listener later.
        String hostRetrieved;
        /* Check tracking flag */
        boolean notTracking;
        try {
            /* Check mandatory constraint */
            /* Successfully on getting context? */
            Utils.checkContext(context);
            /* Is tracking flag true? */
            notTracking = Utils.checkTracking(context, listener);
            // Tracking is checked before any parameter, so with tracking off the call returns true
            // without validating input or sending anything.
            if (notTracking) {
                return true;
            }

            /* Successfully on getting host name */
            if (host != null) {
                hostRetrieved = host;
            } else {
                /*
                 * If host name wasn't set as parameter, try to get the host name set via setDefaults (and so stored in
                 * shared preferences)
                 */
                hostRetrieved = Utils.getPref(context, Config.SP_KEY_HOST);
            }
            /* Is set host compliant with the format? */
            Utils.checkHost(hostRetrieved);

            /* Is set user identifier compliant with the length? */
            if (userId != null) {
                // Length is checked only for a non-null userId; a null one is still put into the
                // map below, which HashMap accepts.
                Utils.checkUserIdLength(userId);
            }

            /* Is set path compliant with the length? */
            Utils.checkPath(path);

            /* Is set campaign type conform to allowed values? */
            Utils.checkCampaignType(campaignType);

        } catch (StatusCodeException e) {
            /* Listener exists, log error */
            if (listener != null) {
                Utils.processError(listener, e);
            }
            return false;
        }

        /* All tests have succeeded, build URL parameter list (Map) */
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(Config.PARAM_HOST_NAME, hostRetrieved);
        paramsMap.put(Config.PARAM_USER_ID, userId);
        paramsMap.put(Config.PARAM_PATH_NAME, path);

        if (referrer == null) {
            // A missing referrer is sent as "0".
            referrer = "0";
        }
        paramsMap.put(Config.PARAM_REFERRER, referrer);

        /* Magic list property is optional parameter, add only if not null value */
        if (magicIds != null) {
            paramsMap.put(Config.PARAM_MAGIC_IDS, magicIds);
        }

        // Both campaign values are always sent, empty when not given. For example, campaignId 42
        // becomes "42" before encoding.
        String campaignIdString;
        if (campaignId == null) {
            campaignIdString = "";
        } else {
            campaignIdString = Integer.toString(campaignId.intValue());
        }

        // The check above saw the caller's value, so null is replaced only after validation.
        if (campaignType == null) {
            campaignType = "";
        }

        /* Campaign properties are optional parameters but encoded (Base 64) */
        paramsMap.put(Config.PARAM_CAMPAIGN_ID, Utils.toBase64fromString(campaignIdString));
        paramsMap.put(Config.PARAM_CAMPAIGN_TYPE, Utils.toBase64fromString(campaignType));

        /* User email is optional parameter but encoded (Base 64) */
        String userEmail = User.getUserEmail(context);
        // Email is added only when User returns one.
        if (userEmail != null) {
            paramsMap.put(Config.PARAM_USER_EMAIL, Utils.toBase64fromString(userEmail));
        }

        /* Get W1 URL */
        String tracker = Config.getTrackerW1();

        return sendLog(context, paramsMap, listener, tracker);
    }

    /**
     * Magic Content method.
     * 
     * @param context Context.
     * @param host GStat host name. Can be set to <code>null</code>.
     * @param path Path name (without host name).
     * @param magicId Magic Id.
     * @param listener Return status through listener. Can be set to <code>null</code>.
     * 
     * @return <code>true</code> if all tests have succeeded.
     */
    public static boolean magicContent(Context context, String host, String path, int magicId,
            OnTaskCompleted listener) {

        // Same tracking rule as audience: with tracking off, this returns true before any
        // validation.
        String hostRetrieved;
        /* Check tracking flag */
        boolean notTracking;
        try {
            /* Check mandatory constraint */
            /* Successfully on getting context? */
            Utils.checkContext(context);
            /* Is tracking flag true? */
            notTracking = Utils.checkTracking(context, listener);
            if (notTracking) {
                return true;
            }

            /* Successfully on getting host name */
            if (host != null) {
                hostRetrieved = host;
            } else {
                /*
                 * If host name wasn't set as parameter, try to get the host name set via setDefaults (and so stored in
                 * shared preferences)
                 */
                hostRetrieved = Utils.getPref(context, Config.SP_KEY_HOST);
            }
            /* Is set host compliant with the format? */
            Utils.checkHost(hostRetrieved);

            /* Is set path compliant with the length? */
            Utils.checkPath(path);
        } catch (StatusCodeException e) {
            /* Listener exists, log error */
            if (listener != null) {
                Utils.processError(listener, e);
            }
            return false;
        }

        /* All tests have succeeded, build URL parameter list (Map) */
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Host and path are joined with no separator: host "m.example.com" and path "/news" give
        // "m.example.com/news".
        String url = hostRetrieved + path;
        paramsMap.put(Config.PARAM_URL, url);
        // magicId is sent as decimal text, so -5 becomes "-5".
        paramsMap.put(Config.PARAM_MAGIC_ID, Integer.toString(magicId));

        /* Get R URL */
        String tracker = Config.getTrackerR();

        return sendLog(context, paramsMap, listener, tracker);
    }

    /**
     * Send HTTP request to GStat.
     * 
     * @param context Context.
     * @param params Parameter list.
     * @param listener Return status through listener. Can be set to <code>null</code>.
     * @param tracker URL corresponding to the environment concerned.
     * 
     * @return <code>true</code> if all tests have succeeded.
     */
    private static boolean sendLog(Context context, Map<String, String> params, OnTaskCompleted listener,
            String tracker) {
        // True means the request was handed to AsyncRequest; HTTP errors come later, through the
        // listener only.
        boolean result = true;
        String urlEncoded;
        try {
            urlEncoded = Utils.getUrl(context, params, tracker);
            if (listener == null) {
                // Without a listener the request still runs, but its outcome is not reported.
                new AsyncRequest().execute(urlEncoded);
            } else {
                new AsyncRequest(listener).execute(urlEncoded);
            }
        } catch (UnsupportedEncodingException e) {
            result = false;
            if (listener != null) {
                int statusCode = Config.STATUS_CODE_EXCEPTION;
                SparseArray<String> statusMsg = Config.getStatusMsg();
                String msgPattern = statusMsg.get(statusCode);
                String errorMsg = String.format(msgPattern, e);
                listener.onError(statusCode, errorMsg);
            }
        } catch (StatusCodeException e) {
            result = false;
            if (listener != null) {
                Utils.processError(listener, e);
            }
        }
        return result;
    }

    /**
     * Set tracking mode activation or deactivation.
     * 
     * @param context Context.
     * @param isTracking <code>true</code> enables tracking; <code>false</code> disables it.
     */
    public static void setTracking(Context context, boolean isTracking) {
        Utils.savePrefs(context, Config.IS_TRACKING, isTracking);
    }

    /**
     * Get tracking status.
     * 
     * @param context Context.
     * 
     * @return Tracking status.
     */
    public static boolean isTracking(Context context) {
        // Tracking is on by default until setTracking stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Config.IS_TRACKING, true);
    }
}
