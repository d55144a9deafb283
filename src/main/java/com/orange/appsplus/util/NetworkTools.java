package com.orange.appsplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**
 * Static HTTP and connectivity helpers; not instantiable.
 */
public final class NetworkTools {

    static final int DNS_TEST_INTERVAL = 1000;
    static final int DNS_TEST_TRIES = 3;
    static final int CONTENT_EXTRACT = 200;
    static final int HTTP_BUFFER_SIZE = 8 * 1024;
    static final int HTTP_CONNECT_TIMEOUT = 10 * 1000;
    static final int HTTP_READ_TIMEOUT = 8 * 1000;

    private static final String LOG_TAG = "AppsPplus_Utils";

    private static final String PING_URL = "www.google.com";

    private static final String HTTP_LAST_MODIFIED_KEY = "Last-Modified";
    private static final String HTTP_DATE_KEY = "Date";

    private static final String HTTP_ACCEPT_ENCODING_KEY = "Accept-Encoding";
    private static final String HTTP_CONTENT_ENCODING_VALUE = "gzip";

    private static final String HTTP_CONNECTION_KEY = "Connection";
    /**
     * Computed once at class load from the running SDK level.
     */
    private static final String HTTP_CONNECTION_VALUE = getConnectionHeader();

    /**
     * From Gingerbread the platform HTTP stack requests and unpacks gzip by itself, so manual
     * handling is only done below that level.
     */
    private static final boolean AUTO_GZIP = isGzipAuto();

    /**
     * Immutable result of downloadString: content type, body and a time of -1 when there is
     * nothing new to store.
     */
    public static class StringResponse {

        private final String mContent;
        private final Long mLastModified;
        private final String mFormat;

        public StringResponse(String pFormat, String pContent, Long pTime) {
            this.mContent = pContent;
            this.mLastModified = pTime;
            this.mFormat = pFormat;
        }

        /**
         * @return the content
         */
        public String getContent() {
            return mContent;
        }

        /**
         * @return the format
         */
        public String getFormat() {
            return mFormat;
        }

        /**
         * @return the last modified date
         */
        public Long getLastModifiedTime() {
            return mLastModified;
        }
    }

    private static String getConnectionHeader() {
        String connection = "close"; // Default value before Froyo

        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            connection = "Keep-Alive"; // Header used since Froyo
        }

        return connection;
    }

    public static boolean isGzipAuto() {
        return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True only when an active network exists and is both available and connected.
     */
    public static boolean isAvailable(Context pContext) {
        boolean retVal = false;

        // Check network state
        ConnectivityManager netManager = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = netManager.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.isAvailable() && netInfo.isConnected()) {
                retVal = true;
            } else {
                retVal = false;
            }
        }

        return retVal;
    }

    public static boolean isDnsReachable() {
        return isDnsReachable(PING_URL);
    }

    /**
     * Only UnknownHostException is retried, up to 3 tries one second apart, so a host that never
     * resolves blocks for about 3 seconds.
     */
    public static boolean isDnsReachable(String pHost) {
        boolean retVal = false;

        for (int i = 0; i < DNS_TEST_TRIES; ++i) {
            try {
                InetAddress addr = InetAddress.getByName(pHost);
                if (addr != null) {
                    retVal = true;
                }
                // A successful lookup stops retrying at once.
                break;
            } catch (UnknownHostException uhe) {
                try {
                    Thread.sleep(DNS_TEST_INTERVAL);
                } catch (InterruptedException ie) {
                    // Nothing to do
                }
            }
        }

        return retVal;
    }

    /**
     * Download an image given an image URL.
     * 
     * @param imageUrl URL of the image
     * @return Bitmap on success, NULL on error
     */
    public static Bitmap downloadImage(String imageUrl) {
        Bitmap bMap = null;

        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection;
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                connection.setReadTimeout(HTTP_READ_TIMEOUT);
                connection.setRequestProperty(HTTP_CONNECTION_KEY, HTTP_CONNECTION_VALUE);
                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, HTTP_BUFFER_SIZE);
                // decodeStream returns null for data that is not a decodable image, which is
                // passed on as failure.
                bMap = BitmapFactory.decodeStream(bis);
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ioe) {
                // Nothing to do
            }
        }

        return bMap;
    }

    /**
     * Download an image given an image URL and store it in a file.
     * 
     * @param imageUrl URL of the image
     * @param fileName Destination file name
     * @return TRUE on success, FALSE on error
     */
    public static boolean downloadImage(String imageUrl, String fileName) {
        boolean retVal = false;

        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                URL url = new URL(imageUrl);
                File file = new File(fileName);
                URLConnection connection;
                connection = url.openConnection();
                connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                connection.setReadTimeout(HTTP_READ_TIMEOUT);
                FileOutputStream outStream = new FileOutputStream(file);
                BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream(),
                        HTTP_BUFFER_SIZE);
                // The buffered stream keeps this byte-by-byte copy from making one socket read per
                // byte.
                for (int currentByte = inStream.read(); currentByte >= 0; currentByte = inStream.read()) {
                    outStream.write(currentByte);
                }
                outStream.flush();
                outStream.close();
                inStream.close();
                // Any HTTP body counts as success; the bytes are not checked to be an image.
                retVal = true;
            } catch (IOException ioe) {
                // Nothing to do
            }
        }

        return retVal;
    }

    /**
     * Download a string given a URL.
     * 
     * @param pUrl URL of the content
     * @param pTime Last modification time, 0 to ignore it
     * @return {@link StringResponse} on success, NULL on error
     * @throws IOException
     */
    public static StringResponse downloadString(final String pUrl, final Long pTime) throws IOException {
        StringResponse retVal;

        // An empty URL is reported as an IOException, matching other connection failures.
        if (TextUtils.isEmpty(pUrl)) {
            throw new IOException("No URL provided");
        }
        URL url = new URL(pUrl);
        retVal = downloadString(url, pTime);

        return retVal;
    }

    /**
     * Download a string given a URL.
     * 
     * @param pUrl URL of the content
     * @param pTime Last modification time, 0 to ignore it
     * @return {@link StringResponse} on success, NULL on error
     * @throws IOException
     */
    public static StringResponse downloadString(final URL pUrl, final Long pTime) throws IOException {
        StringResponse retVal;

        final String content;
        // No content returned from the server
        int respCode = HttpURLConnection.HTTP_NO_CONTENT;

        HttpURLConnection connection;

        /*
         * OPEN HTTP CONNECTION
         */

        connection = (HttpURLConnection) pUrl.openConnection();
        connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        connection.setReadTimeout(HTTP_READ_TIMEOUT);
        connection.setRequestProperty(HTTP_CONNECTION_KEY, HTTP_CONNECTION_VALUE);
        if (!AUTO_GZIP) {
            /*
             * Request compression explicitly when the platform doesn't handle it
             */
            connection.setRequestProperty(HTTP_ACCEPT_ENCODING_KEY, HTTP_CONTENT_ENCODING_VALUE);
        }
        // Add last modification date
        if (pTime != 0) {
            // Unboxes pTime, so a null Long throws here; 0 means no If-Modified-Since header.
            connection.setIfModifiedSince(pTime);
        }

        /*
         * READ HTTP RESPONSE
         */

        InputStream dataStream = null;
        try {
            // Some platform versions throw EOFException for an empty body; that is treated as an
            // empty 200 response.
            dataStream = connection.getInputStream();
        } catch (EOFException e) {
            // Empty response, handled as code 200
            respCode = HttpURLConnection.HTTP_OK;
        }

        if (dataStream != null) {
            // A length of 0 skips reading; -1 means unknown and the body is still read.
            if (connection.getContentLength() != 0) {
                // Manage data if exists
                if (!AUTO_GZIP && HTTP_CONTENT_ENCODING_VALUE.equals(connection.getContentEncoding())) {
                    // The reader uses the platform default charset, not one from the Content-Type
                    // header.
                    dataStream = new GZIPInputStream(dataStream);
                }

                final InputStreamReader inReader = new InputStreamReader(dataStream);

                // Extract response
                final StringWriter outWriter = new StringWriter(HTTP_BUFFER_SIZE);

                for (int currentChar = inReader.read(); currentChar >= 0; currentChar = inReader.read()) {
                    outWriter.write(currentChar);
                }

                content = outWriter.toString();
                inReader.close();
            } else {
                content = "";
            }

            // Get connection status
            respCode = connection.getResponseCode();
        } else {
            content = "";
        }

        /*
         * RETURN RESPONSE
         */

        if (respCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // A 304 result uses -1 as its time to signal that the cached copy is still current.
            retVal = new StringResponse(connection.getContentType(), content, -1L);
        } else if (respCode == HttpURLConnection.HTTP_OK) {
            if (!TextUtils.isEmpty(content)) {
                long modified = 0;

                // Extract modification date
                try {
                    // Falls back from Last-Modified to Date and then to the local clock, so a
                    // non-empty 200 always carries a nonzero time unless the header lookup throws.
                    modified = connection.getHeaderFieldDate(HTTP_LAST_MODIFIED_KEY, 0);
                    if (modified == 0) {
                        modified = connection.getHeaderFieldDate(HTTP_DATE_KEY, 0);
                    }
                    if (modified == 0) {
                        // Unexpected case, last modified date should be in HTTP headers
                        modified = (new Date()).getTime();
                    }
                } catch (Exception e) {
                    // Nothing to do
                }

                // Create response
                retVal = new StringResponse(connection.getContentType(), content, modified);
            } else {
                retVal = new StringResponse(connection.getContentType(), content, -1L);
            }
        } else {
            // Any status other than 200 or 304 yields null rather than an exception.
            retVal = null;
        }

        return retVal;
    }

    private NetworkTools() {
    }
}
