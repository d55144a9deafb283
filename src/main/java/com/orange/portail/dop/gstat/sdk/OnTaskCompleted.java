package com.orange.portail.dop.gstat.sdk;

/**
 * Listener which must be used by the caller to get the return code and message.
 * 
 */
public interface OnTaskCompleted {

    /**
     * Callbacked in the case of successful execution.
     * 
     * @param statusCode Integer which contains the status code of the report.
     * @param message String message related to the status code.
     */
    void onSuccess(int statusCode, String message);

    /**
     * Callbacked in the case of unsuccessful execution.
     * 
     * @param statusCode Integer which contains the status code of the report.
     * @param message String message related to the status code.
     */
    void onError(int statusCode, String message);

}
