/*
 * Checked exception that pairs a GStat status code with a ready-made message, so that a failed
 * check can be passed to a listener in one step.
 */
package com.orange.portail.dop.gstat.sdk;

/**
 * Exception raised when a check fails, carrying the GStat status code to report.
 * 
 */
final class StatusCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * Class constructor.
     * 
     * @param statusCode Status code (see Config.STATUS_CODE_*).
     * @param param Value put in the status message pattern (for example the parameter name).
     */
    StatusCodeException(int statusCode, String param) {
        // The pattern for statusCode is looked up in Config.getStatusMsg and formatted with param.
        // A null param, as in the missing-context case, prints as the text null wherever the
        // pattern has a %s.
        super(String.format(Config.getStatusMsg().get(statusCode), param));
        this.statusCode = statusCode;
    }

    /**
     * Get the status code.
     * 
     * @return the status code
     */
    int getStatusCode() {
        return statusCode;
    }
}
