/*
 * Chains after the previous default handler: each uncaught exception is first logged under Log.TAG
 * with the thread's name, then passed on unchanged.
 */
package fr.fenroren.d4m.tools.debug;

import fr.fenroren.d4m.tools.Log;

/**
 * Uncaught exception handler registered by ExceptionHandler: logs the exception, then hands it
 * to the handler that was in place before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * @param defaultHandler
     *            previous default handler, may be null
     */
    public CustomExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The exception is logged before delegating because the previous handler may end the
        // process, and nothing after it would run.
        Log.e(Log.TAG, "Uncaught exception in thread " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
