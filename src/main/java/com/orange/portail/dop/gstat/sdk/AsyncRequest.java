/*
 * Runs one HTTP GET on a background AsyncTask and reports the outcome to an optional
 * OnTaskCompleted listener, using status codes and messages from Config. execute hands a new
 * RequestTask to Wrapper. doInBackground fetches the URI and stores the reason phrase; on failure
 * it calls onError and sets the task's failed flag, which onPostExecute checks before calling
 * onSuccess. A 200 or 204 response counts as success, and any other status as an exception.
 */
package com.orange.portail.dop.gstat.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class implements an asynchronous task for HTTP request.
 * 
 */
final class AsyncRequest {
    /** TAG_LOG class name for log message display */
    private static final String TAG = Config.TAG_LOG;

    /*
     * Force load of AsyncTask class on the main thread.
     */
    static {
        // Because the load is posted to the main looper, it runs when the main thread next handles
        // its queue, not during this class's initialisation on whichever thread triggers it. If
        // AsyncTask is already loaded, forName just returns it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                }
            }
        });
    }

    /**
     * Written by doInBackground on the worker thread with the reason phrase of the response; it
     * stays null if no response arrives.
     */
    private String statusText;
    private OnTaskCompleted listener = null;

    /**
     * Class constructor with specified listener.
     * 
     * @param listener The caller.
     */
    public AsyncRequest(OnTaskCompleted listener) {
        this.listener = listener;
    }

    /**
     * Class constructor.
     */
    public AsyncRequest() {
    }

    /**
     * Get the status message.
     * 
     * @return the statusText
     */
    String getStatusText() {
        return statusText;
    }

    /**
     * Set the status message.
     * 
     * @param statusText the statusText to set
     */
    void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Execute asynchronous task.
     * 
     * @param uri URI sent as parameter for asynchronous task.
     */
    public void execute(String... uri) {
        Wrapper.executeAsyncTask(new RequestTask(), uri);
    }

    /**
     * Implement an asynchronous task.
     * 
     */
    private class RequestTask extends AsyncTask<String, Void, String> {
        /**
         * Set only in the catch blocks on the worker thread and read in onPostExecute, which
         * AsyncTask runs after doInBackground returns, so onSuccess is skipped once onError has
         * been sent.
         */
        private boolean failed = false;

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            int statusCode;

            try {
                // Only the first URI is requested. HttpGet throws IllegalArgumentException for a
                // malformed URI, and the catch below handles it.
                HttpGet request = new HttpGet(uri[0]);
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                setStatusText(statusLine.getReasonPhrase());
                statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // toString decodes the bytes with the platform default charset; onPostExecute
                    // receives this string but does not pass it to the listener.
                    responseString = out.toString();
                    out.close();
                } else {

                    // Closing the content releases the connection even though the body is not
                    // read.
                    if (response.getEntity() != null) {
                        response.getEntity().getContent().close();
                    }
                    // A 204 No Content counts as success with a null result. Any other status, for
                    // example 500, becomes an IOException that the catch below reports as code 300
                    // with "Exception raised: " followed by the exception's text.
                    if (statusCode != HttpStatus.SC_NO_CONTENT) {
                        String errorMsg = "HTTP error, status code" + statusCode + " reason : "
                                + statusLine.getReasonPhrase();
                        throw new IOException(errorMsg);
                    }
                }
            } catch (IllegalArgumentException e) {
                failed = true;
                if (listener != null) {
                    statusCode = Config.STATUS_CODE_EXCEPTION;
                    SparseArray<String> statusMsg = Config.getStatusMsg();
                    String msgPattern = statusMsg.get(statusCode);
                    String errorMsg = String.format(msgPattern, e);
                    listener.onError(statusCode, errorMsg);
                }
            } catch (IOException e) {
                failed = true;
                if (listener != null) {
                    statusCode = Config.STATUS_CODE_EXCEPTION;
                    SparseArray<String> statusMsg = Config.getStatusMsg();
                    String msgPattern = statusMsg.get(statusCode);
                    String errorMsg = String.format(msgPattern, e);
                    listener.onError(statusCode, errorMsg);
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // onPostExecute runs on the main thread, so onSuccess arrives there, while onError
                // from doInBackground arrives on the worker thread.
                if (listener != null && !failed) {
                    int statusCode = Config.STATUS_CODE_SUCCESS;
                    SparseArray<String> statusMsg = Config.getStatusMsg();
                    String errorMsg = statusMsg.get(statusCode);
                    listener.onSuccess(statusCode, errorMsg);
                }
            } catch (Exception e) {
                // Catches exceptions thrown by the listener's own onSuccess and reports them
                // through onError, so a listener can receive both callbacks.
                if (listener != null) {
                    int statusCode = Config.STATUS_CODE_EXCEPTION;
                    SparseArray<String> statusMsg = Config.getStatusMsg();
                    String msgPattern = statusMsg.get(statusCode);
                    String errorMsg = String.format(msgPattern, e);
                    listener.onError(statusCode, errorMsg);
                }
            }
        }
    }
}
