/*
 * Shared helpers for the GStat SDK. The check methods turn a missing or malformed argument into a
 * StatusCodeException, which processError hands to the listener. checkTracking reports tracking as
 * off with a success code. The preference helpers read and write the default SharedPreferences,
 * where getUrl finds the saved user identifier. getUrl then assembles the tracker URL from the
 * caller's parameters plus a random number and the SDK name and version.
 */
package com.orange.portail.dop.gstat.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Checks, preferences and URL building used by the GStat SDK.
 * 
 */
final class Utils {

    /** Host name: labels of letters, digits and hyphens separated by dots */
    private static final Pattern HOST_PATTERN = Pattern
            .compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");

    /**
     * One Random instance for the whole process, used by every getUrl call.
     */
    private static final Random RANDOM = new Random();

    /**
     * Private constructor to forbid use.
     */
    private Utils() {
    }

    /**
     * Check that the context is defined.
     * 
     * @param context Context.
     * @throws StatusCodeException if context is <code>null</code>.
     */
    static void checkContext(Context context) throws StatusCodeException {
        // Checked first, because every other step needs the context. No parameter name is given,
        // so the message pattern gets null.
        if (context == null) {
            throw new StatusCodeException(Config.STATUS_CODE_NO_CONTEXT, null);
        }
    }

    /**
     * Check that the host is set and is a host name.
     * 
     * @param host Host name.
     * @throws StatusCodeException if host is missing or malformed.
     */
    static void checkHost(String host) throws StatusCodeException {
        // An empty string counts as missing, not as malformed. It gets the mandatory-parameter
        // code rather than the bad-value code.
        if (host == null || host.length() == 0) {
            throw new StatusCodeException(Config.STATUS_CODE_MANDATORY_PARAM, "host");
        }
        // Each dot-separated label must start and end with a letter or digit. For example, a-b.c
        // passes, while a..b, -a.b, a_b and a:80 are rejected. This means a port or a scheme is
        // never accepted here.
        if (!HOST_PATTERN.matcher(host).matches()) {
            throw new StatusCodeException(Config.STATUS_CODE_BAD_PARAM_VALUE, "host");
        }
    }

    /**
     * Check that the user identifier is set and not longer than Config.USER_ID_MAX_LENGTH.
     * 
     * @param userId User identifier.
     * @throws StatusCodeException if user identifier is missing or too long.
     */
    static void checkUserIdLength(String userId) throws StatusCodeException {
        if (userId == null || userId.length() == 0) {
            throw new StatusCodeException(Config.STATUS_CODE_MANDATORY_PARAM, "userId");
        }
        // The length is counted in UTF-16 chars. A value exactly USER_ID_MAX_LENGTH long is still
        // accepted.
        if (userId.length() > Config.USER_ID_MAX_LENGTH) {
            throw new StatusCodeException(Config.STATUS_CODE_PARAM_TOO_LONG, "userId");
        }
    }

    /**
     * Check that the path is set.
     * 
     * @param path Path.
     * @throws StatusCodeException if path is missing.
     */
    static void checkPath(String path) throws StatusCodeException {
        if (path == null || path.length() == 0) {
            throw new StatusCodeException(Config.STATUS_CODE_MANDATORY_PARAM, "path");
        }
    }

    /**
     * Check that the campaign type, when set, is one of Config.CAMPAIGN_TYPES.
     * 
     * @param campaignType Campaign type. Can be <code>null</code>.
     * @throws StatusCodeException if campaign type is not allowed.
     */
    static void checkCampaignType(String campaignType) throws StatusCodeException {
        // A null campaign type is allowed and skips the check. Matching is exact and
        // case-sensitive against Config.CAMPAIGN_TYPES.
        if (campaignType != null && !Arrays.asList(Config.CAMPAIGN_TYPES).contains(campaignType)) {
            throw new StatusCodeException(Config.STATUS_CODE_BAD_PARAM_VALUE, "campaignType");
        }
    }

    /**
     * Check the tracking flag.
     * 
     * @param context Context.
     * @param listener Told of the success with no tracking. Can be <code>null</code>.
     * @return <code>true</code> if tracking is disabled.
     */
    static boolean checkTracking(Context context, OnTaskCompleted listener) {
        // Callers use the returned true to stop before sending anything. The listener, if there is
        // one, is told success in that case, so it is never left without an answer.
        boolean notTracking = !Gstat.isTracking(context);
        if (notTracking && listener != null) {
            int statusCode = Config.STATUS_CODE_SUCCESS_NO_TRACKING;
            listener.onSuccess(statusCode, Config.getStatusMsg().get(statusCode));
        }
        return notTracking;
    }

    /**
     * Report a failed check to the listener.
     * 
     * @param listener Listener.
     * @param e Failed check.
     */
    static void processError(OnTaskCompleted listener, StatusCodeException e) {
        // The listener must not be null here; unlike checkTracking, there is no null check.
        listener.onError(e.getStatusCode(), e.getMessage());
    }

    /**
     * Get a string from the default shared preferences.
     * 
     * @param context Context.
     * @param key Key.
     * @return Value, or <code>null</code> if not stored.
     */
    static String getPref(Context context, String key) {
        // Returns null both when the key is absent and when no string was stored under it.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Save a string in the default shared preferences.
     */
    static void savePrefs(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so a value saved here is visible to the
        // next getPref call.
        editor.commit();
    }

    /**
     * Save a boolean in the default shared preferences.
     */
    static void savePrefs(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Encode a string (UTF-8) in Base 64.
     * 
     * @param value String to encode.
     * @return Base 64 text, on one line.
     */
    static String toBase64fromString(String value) {
        // NO_WRAP gives a single line with no trailing newline. For example, "ab" gives "YWI=".
        // Characters such as + / = are left for getUrl to URL-encode.
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Build the tracker URL: the given parameters, plus the random number and the SDK name and
     * version. A missing user identifier is taken from the one saved by Gstat.setDefaults;
     * parameters without value are left out.
     * 
     * @param context Context.
     * @param params Parameter list.
     * @param tracker Tracker URL.
     * @return URL with its encoded query.
     * @throws UnsupportedEncodingException if UTF-8 is not supported.
     * @throws StatusCodeException if the tracker URL is not set.
     */
    static String getUrl(Context context, Map<String, String> params, String tracker)
            throws UnsupportedEncodingException, StatusCodeException {
        // Only the tracker is checked here. The other parameters were checked by the caller.
        if (tracker == null || tracker.length() == 0) {
            throw new StatusCodeException(Config.STATUS_CODE_MANDATORY_PARAM, "tracker");
        }
        // Works on a copy, so the caller's map is never modified by the additions below.
        Map<String, String> allParams = new HashMap<String, String>(params);
        // The saved identifier is filled in only when the key is present with a null value. An
        // absent key stays absent. If nothing was saved either, the value stays null and the loop
        // leaves it out.
        if (allParams.containsKey(Config.PARAM_USER_ID) && allParams.get(Config.PARAM_USER_ID) == null) {
            allParams.put(Config.PARAM_USER_ID, getPref(context, Config.SP_KEY_USER_ID));
        }
        // nextInt yields 0 to MAX_RAND - 1, and a new value is drawn on every call. MAX_RAND must
        // be positive or nextInt throws IllegalArgumentException.
        allParams.put(Config.PARAM_RANDOM, Integer.toString(RANDOM.nextInt(Config.MAX_RAND)));
        // These keys are put after the caller's, so any caller value for the same key is
        // overwritten.
        allParams.put(Config.PARAM_SDK_NAME, Config.SDK_NAME);
        allParams.put(Config.PARAM_SDK_VERSION, Config.SDK_VERSION);

        StringBuilder url = new StringBuilder(tracker);
        // The first parameter starts with ? unless the tracker already has a query. For example,
        // host/t gives host/t?k=v&..., while host/t?a=1 gives host/t?a=1&k=v&.... Parameter order
        // follows HashMap iteration and is not defined.
        char separator = (tracker.indexOf('?') < 0) ? '?' : '&';
        for (Map.Entry<String, String> param : allParams.entrySet()) {
            // Null values are skipped without consuming the separator, so the next kept parameter
            // still gets the right one.
            if (param.getValue() != null) {
                // Keys and values are form-encoded, so a space becomes + and & or = inside a value
                // cannot break the query.
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return url.toString();
    }
}
