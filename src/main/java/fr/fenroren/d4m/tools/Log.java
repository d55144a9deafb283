package fr.fenroren.d4m.tools;

/**
 * Log helper for developpers
 *
 */
public class Log {

    /**
     * Compile-time constant: while false, every call below is a no-op and the compiler can drop
     * the logging bodies.
     */
    public static final boolean DEBUG = false;
    public static final String TAG = "D4M";
    
    /**
     * Debug log
     * 
     * @param TAG
     * @param msg
     */
	public static void d(String TAG, String msg) {
	    // The TAG parameter shadows the class constant TAG; callers choose the tag.
	    if (DEBUG) {
	        android.util.Log.d(TAG, msg);
	    }
	}
	
    /**
     * Warn log
     *
     * @param TAG
     * @param msg
     */
	public static void w(String TAG, String msg) {
	    if (DEBUG) {
            android.util.Log.w(TAG, msg);
        }
	}

    /**
     * Error log
     *
     * @param TAG
     * @param msg
     */
    public static void e(String TAG, String msg) {
	    if (DEBUG) {
            android.util.Log.e(TAG, msg);
        }
	}

    /**
     * Info log
     *
     * @param TAG
     * @param msg
     */
    public static void i(String TAG, String msg) {
	    if (DEBUG) {
            android.util.Log.i(TAG, msg);
        }
	}

    /**
     * Verbose log
     *
     * @param TAG
     * @param msg
     */
    public static void v(String TAG, String msg) {
	    if (DEBUG) {
            android.util.Log.v(TAG, msg);
        }
	}
	
    /**
     * Debug log
     *
     * @param TAG
     * @param context
     * @param msg
     */
	public static void d(String TAG, Class<?> context, String msg) {
	    if (DEBUG) {
            // Prefixes the message with the enclosing class name and the class name. This needs a
            // nested class, because getEnclosingClass() returns null for a top-level class and the
            // call would then throw.
            android.util.Log.d(TAG, context.getEnclosingClass().getName() + "." + context.getName() + "." + msg);
        }
	}
 
    /**
     * Warn log
     *
     * @param TAG
     * @param context
     * @param msg
     */
	public static void w(String TAG, Class<?> context, String msg) {
	    if (DEBUG) {
            android.util.Log.w(TAG, context.getEnclosingClass().getName() + "." + context.getName() + "." + msg);
        }
	}
    /**
     * Error log
     *
     * @param TAG
     * @param context
     * @param msg
     */
	public static void e(String TAG, Class<?> context, String msg) {
	    if (DEBUG) {
            android.util.Log.e(TAG, context.getEnclosingClass().getName() + "." + context.getName() + "." + msg);
        }
	}
    /**
     * Info log
     *
     * @param TAG
     * @param context
     * @param msg
     */
	public static void i(String TAG, Class<?> context, String msg) {
	    if (DEBUG) {
            android.util.Log.i(TAG, context.getEnclosingClass().getName() + "." + context.getName() + "." + msg);
        }
	}

    /**
     * Verbose log
     *
     * @param TAG
     * @param context
     * @param msg
     */
	public static void v(String TAG, Class<?> context, String msg) {
		if (DEBUG) {
            android.util.Log.v(TAG, context.getEnclosingClass().getName() + "." + context.getName() + "." + msg);
        }
	}

    /**
     * Error log
     *
     * @param TAG
     * @param msg
     * @param exception
     */
    public static void e(String TAG, String msg, Throwable exception) {
        // Passes the throwable so the stack trace is logged along with the message.
        if (DEBUG)
            android.util.Log.e(TAG, msg, exception);
    }
}
