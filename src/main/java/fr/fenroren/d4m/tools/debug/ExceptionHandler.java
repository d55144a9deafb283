package fr.fenroren.d4m.tools.debug;

import android.content.Context;

/**
 * Utility class to register custom exception handler.
 *
 */
public class ExceptionHandler {

    /**
     * Replace the current default exception handler with a custom implementation,
     * unless a custom one is already registered.
     * 
     * @param context
     *            Application context
     */
    public static void register(final Context context) {
        // The check and swap run on a new thread, so register returns before the handler is
        // replaced.
        Thread newThread = new Thread() {
            @Override
            public void run() {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                // Skipping an existing CustomExceptionHandler keeps repeated calls from wrapping
                // it twice; the previous handler is passed in.
                if (!(handler instanceof CustomExceptionHandler)) {
                    Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(handler));
                }
            }
        };
        newThread.start();
    }
}
