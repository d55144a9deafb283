/*
 * Holds the constants shared by the statistics SDK: query parameter names, preference keys, status
 * codes with their message patterns, and the two tracker URLs. A static block picks the tracker
 * URLs by comparing ENVIRONMENT with the three environment names. The same block fills the status
 * message map once, when the class is initialised. The class is abstract and has only static
 * members, so it is used without instances.
 */
package com.orange.portail.dop.gstat.sdk;

import android.util.SparseArray;

/**
 * This class contains configuration constants.
 * 
 */
abstract class Config {

    /** Debug flag */
    public static final boolean DEBUG = false;

    /** Set version constants **/
    public static final String SDK_NAME = "android";
    public static final String SDK_VERSION = "1.1.0";
    public static final String USER_ID_FORCED = "7";

    /** Set URL number value */
    public static final int MAX_RAND = 2147483647;
    /** Set User ID number value */
    public static final int USER_ID_MAX_LENGTH = 32;

    /** HTTP URL + PATH constants **/
    private static String trackerW1 = "";
    /**
     * Both URLs start empty and keep that value if ENVIRONMENT matches none of the environment
     * names.
     */
    private static String trackerR = "";

    /* Set status code constant values */
    public static final int STATUS_CODE_SUCCESS = 100;
    /**
     * Looked up in statusMsg to get the text passed to listeners. Going by their messages, 100 and
     * 101 are successes, the 2xx codes reject parameters, and 300 and 301 report errors.
     */
    public static final int STATUS_CODE_SUCCESS_NO_TRACKING = 101;
    public static final int STATUS_CODE_MANDATORY_PARAM = 200;
    public static final int STATUS_CODE_PARAM_TOO_LONG = 201;
    public static final int STATUS_CODE_BAD_PARAM_VALUE = 202;
    public static final int STATUS_CODE_NO_CONTEXT = 203;
    public static final int STATUS_CODE_EXCEPTION = 300;
    public static final int STATUS_CODE_HTTP_ERROR = 301;

    /**
     * Filled only in the static block, and getStatusMsg hands out this same instance; SparseArray
     * maps int keys without boxing them.
     */
    private static SparseArray<String> statusMsg = new SparseArray<String>();

    /** List parameters of URL */
    /* Required parameters */
    public static final String PARAM_HOST_NAME = "sn";
    public static final String PARAM_USER_ID = "uid";
    public static final String PARAM_PATH_NAME = "pn";
    public static final String PARAM_REFERRER = "rfr";
    public static final String PARAM_RANDOM = "rnd";
    public static final String PARAM_SDK_NAME = "sdk";
    public static final String PARAM_SDK_VERSION = "gstatv";
    /* Optional parameters */
    public static final String PARAM_URL = "url";
    public static final String PARAM_MAGIC_ID = "gst_idm";
    public static final String PARAM_MAGIC_IDS = "mig_l";
    public static final String PARAM_TIMESTAMP = "ts";
    public static final String PARAM_USER_ID_REGEN = "ckregen";
    public static final String PARAM_USER_EMAIL = "ue";
    public static final String PARAM_USER_ID_FORCED = "forced";
    public static final String PARAM_CAMPAIGN_ID = "srcid";
    public static final String PARAM_CAMPAIGN_TYPE = "srct";
    /* Messaging SDK parameters */
    public static final String PARAM_NETWORK_TYPE = "nt";
    public static final String PARAM_SCREEN_ORIENTATION = "so";
    public static final String PARAM_SCREEN_RESOLUTION_HEIGHT = "srh";
    public static final String PARAM_SCREEN_RESOLUTION_WIDTH = "srw";

    /** Set preferences constants values **/
    static final String SP_KEY_HOST = "host";
    static final String SP_KEY_USER_ID = "userId";

    /**
     * Preference key for the tracking flag, saved as a boolean by Gstat.setTracking and read with
     * a default of true by Gstat.isTracking.
     */
    public static final String IS_TRACKING = "isTracking";

    /** TAG_LOG class name for log message display */
    public static final String TAG_LOG = "[GSTAT SDK]";

    /** Employed environment ("DEV", "REC", "PROD") */
    private static final String ENVIRONMENT = "PROD";
    private static final String DEV = "DEV";
    private static final String REC = "REC";
    private static final String PROD = "PROD";

    /** Campaign type list */
    public static final String[] CAMPAIGN_TYPES = { "ACC", "EXT", "INT", "MAI", "PAR", "PUB", "SEM", "SEO", "SMO" };

    /*
     * Set environment relative constants
     */
    static {
        // ENVIRONMENT is fixed to PROD, so only the last branch runs; the REC branch assigns the
        // same two URLs.
        if (DEV.equals(ENVIRONMENT)) {
            /* DEV */
            trackerW1 = "http://dev.tracker.example/stats/dev9/sdk.php";
            trackerR = "http://dev.tracker.example/stats/dev9/sdk.php";
        } else if (REC.equals(ENVIRONMENT)) {
            /* REC */
            trackerW1 = "http://pixel.tracker.example/w1/_gstat.gif";
            trackerR = "http://redirect.tracker.example/l";
        } else if (PROD.equals(ENVIRONMENT)) {
            /* PROD */
            trackerW1 = "http://pixel.tracker.example/w1/_gstat.gif";
            trackerR = "http://redirect.tracker.example/l";
        }
        /*
         * Set status code message map
         */
        statusMsg.put(STATUS_CODE_SUCCESS, "Success");
        // Patterns containing %1$s are filled in with String.format. For code 300, callers pass
        // the exception, whose toString gives its class name and message.
        statusMsg.put(STATUS_CODE_SUCCESS_NO_TRACKING, "Success with no tracking");
        statusMsg.put(STATUS_CODE_MANDATORY_PARAM, "Parameter is mandatory: %1$s.");
        statusMsg.put(STATUS_CODE_PARAM_TOO_LONG, "Too long parameter length: %1$s.");
        statusMsg.put(STATUS_CODE_BAD_PARAM_VALUE, "Wrong parameter value: %1$s.");
        statusMsg.put(STATUS_CODE_NO_CONTEXT, "Context is not defined.");
        statusMsg.put(STATUS_CODE_EXCEPTION, "Exception raised: %1$s");
        statusMsg.put(STATUS_CODE_HTTP_ERROR, "HTTP error occured: %1$s.");
    }

    /**
     * Getters.
     */
    public static String getTrackerW1() {
        // If a system property named gstat.tracker.url is set, it replaces the W1 tracker URL; the
        // property is read on every call.
        return System.getProperty("gstat.tracker.url", trackerW1);
    }

    /**
     * Unlike getTrackerW1, this URL cannot be overridden by a system property.
     */
    public static String getTrackerR() {
        return trackerR;
    }

    /**
     * Returns the shared map itself, so a change made by any caller is seen by every later lookup.
     */
    public static SparseArray<String> getStatusMsg() {
        return statusMsg;
    }
}
