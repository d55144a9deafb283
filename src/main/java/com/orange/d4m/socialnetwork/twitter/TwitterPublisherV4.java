/*
 * Posts a text status to Twitter through twitter4j, running the OAuth sign-in first when no access
 * token is stored. The public tweet stores the listener and message, then getConnection builds a
 * client from the token and secret kept in private shared preferences. Without a token, askOAuth
 * builds a client from the consumer key and secret alone, fetches a request token and opens the
 * sign-in page, and the call returns false. When the callback URI comes back, onNewIntent
 * exchanges the verifier for an access token on a new thread, saves it and posts the pending
 * message. setConsumerKey and setConsumerSecret must be called before tweet, because both kinds of
 * client are built from them.
 */
package com.orange.d4m.socialnetwork.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.orange.d4m.socialnetwork.ISharingInfo;
import com.orange.d4m.socialnetwork.ISharingListener;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPublisherV4 {

    private static final String TAG = "TwitterPublisherV4";

    /**
     * Passed to getOAuthRequestToken so that the service redirects there after sign-in, and
     * matched by prefix in onNewIntent to recognise that redirect.
     */
    final static String CALLBACK_URL = "oauth://d4msharedlib";
    //Shared Preferences key
    final static String PREFERENCE_NAME = "sharedlib_twitter_oauth";
    /**
     * These are the keys under which onNewIntent stores the access token and its secret and
     * getConnection reads them back; disconnectTwitter removes both.
     */
    final static String PREF_KEY_TOKEN = "oauth_token";
    final static String PREF_KEY_SECRET = "oauth_token_secret";

    // Twitter oauth urls
    final static String IEXTRA_AUTH_URL = "auth_url";
    final static String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    final static String IEXTRA_OAUTH_TOKEN = "oauth_token";

    /**
     * Null until getConnection or askOAuth builds a client, and null again after
     * disconnectTwitter; the private tweet calls onFail while it is null.
     */
    private Twitter mTwitter;
    private String mConsumerKey;
    private String mConsumerSecret;

    /**
     * Kept from askOAuth until the callback, because onNewIntent needs this same request token to
     * obtain the access token.
     */
    RequestToken mRequestToken;
    private String mMessage;

    private final Context mContext;

    private final SharedPreferences mSharedPreferences;

    public ISharingListener mSharingListener;
    AccessToken mAccessToken;

    public TwitterPublisherV4(Context aContext) {
        mContext = aContext;
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setMessage(String aMessage) {
        mMessage = aMessage;
    }

    public void setConsumerKey(String aConsumerKey) {
        mConsumerKey = aConsumerKey;
    }

    public void setConsumerSecret(String aConsumerSecret) {
        mConsumerSecret = aConsumerSecret;
    }

    /**
     * Check user already connected to twitter
     *
     * @return boolean
     */
    private boolean isConnected() {
        // Only the token key is checked, so if the secret is missing, getConnection reads it as an
        // empty string.
        return mSharedPreferences.getString(PREF_KEY_TOKEN, null) != null;
    }

    /**
     * Function to delete shared preferences of twitter.
     **/
    public void disconnectTwitter() {
        // Clear the shared preferences
        SharedPreferences.Editor e = mSharedPreferences.edit();

        e.remove(PREF_KEY_TOKEN);
        e.remove(PREF_KEY_SECRET);
        // commit writes synchronously, so a later isConnected already sees the token gone.
        // Clearing mTwitter sends the next tweet back through getConnection to build a new client.
        e.commit();
        mTwitter = null;
    }

    /**
     * Handles the redirect back from the browser. The work runs on a new thread because the token
     * exchange and the post are network calls, so the listener is called from that thread. Intents
     * whose data does not start with CALLBACK_URL get no callback.
     */
    public void onNewIntent(Intent aIntent) {
        if (aIntent != null) {
            final Uri uri = aIntent.getData();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Built here because the TwitterSharingInfo given to tweet is not kept; like
                    // that class it reports type 2, but it returns false for isSharedThrowIntent.
                    final ISharingInfo sharingInfo = new ISharingInfo() {

                        @Override
                        public int getType() {
                            return 2;
                        }

                        @Override
                        public boolean isSharedThrowIntent() {
                            return false;
                        }
                    };
                    if (uri != null
                            && uri.toString().startsWith(CALLBACK_URL)) {
                        // oAuth verifier
                        String verifier = uri
                                .getQueryParameter(IEXTRA_OAUTH_VERIFIER);

                        // Uses the client and request token stored by askOAuth. Any exception
                        // thrown by the exchange, the saving or the post is reported as
                        // onAuthentFail.
                        try {
                            // Get the access token
                            AccessToken accessToken = mTwitter
                                    .getOAuthAccessToken(mRequestToken,
                                            verifier);

                            // Shared Preferences
                            SharedPreferences.Editor e = mSharedPreferences.edit();

                            // After getting access token, access token secret
                            // store them in application preferences
                            e.putString(PREF_KEY_TOKEN,
                                    accessToken.getToken());
                            e.putString(PREF_KEY_SECRET,
                                    accessToken.getTokenSecret());

                            // The token is saved before posting, so the next tweet call finds it
                            // through getConnection even if this post fails.
                            e.commit(); // save changes

                            tweet(sharingInfo);
                        } catch (Exception e) {
                            if (mSharingListener != null) {
                                mSharingListener.onAuthentFail(sharingInfo);
                            }
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Returns 0 after a successful post and -1 otherwise, calling onSuccess or onFail to match.
     * Example: with a client but an empty message, it calls onFail and returns -1 without
     * contacting the service.
     */
    private int tweet(ISharingInfo aSharingInfo) {
        int status = -1;

        if (mTwitter == null) {
            if (mSharingListener != null) {
                mSharingListener.onFail(aSharingInfo);
            }
            return status;
        }

        if (mMessage == null || mMessage.length() == 0) {
            if (mSharingListener != null) {
                mSharingListener.onFail(aSharingInfo);
            }
            return status;
        }

        Status response = null;
        try {

            response = mTwitter.updateStatus(mMessage);
        } catch (TwitterException te) {
            // The failure is reported below, as the response stays null
            Log.e(TAG, "Exception when sharing with twitter "
                    + te.getClass()
                    + " "
                    + te.getMessage());
        }

        if (response != null) {
            status = 0;
            if (mSharingListener != null) {
                mSharingListener.onSuccess(aSharingInfo);
            }
        } else {
            if (mSharingListener != null) {
                mSharingListener.onFail(aSharingInfo);
            }
        }
        return status;
    }

    /**
     * Builds a client that holds only the consumer key and secret, asks it for a request token and
     * opens the returned authentication URL in an ACTION_VIEW activity. A TwitterException here
     * calls onAuthentFail; otherwise no callback comes until onNewIntent runs.
     */
    private void askOAuth(TwitterSharingInfo aSharingInfo) {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(mConsumerKey);
        configurationBuilder.setOAuthConsumerSecret(mConsumerSecret);
        Configuration configuration = configurationBuilder.build();
        mTwitter = new TwitterFactory(configuration).getInstance();

        try {

            mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mRequestToken.getAuthenticationURL())));

        } catch (TwitterException e) {

            if (mSharingListener != null) {
                mSharingListener.onAuthentFail(aSharingInfo);
            }

        }
    }

    /**
     * Function get twitter connection
     **/
    private boolean getConnection(TwitterSharingInfo aSharingInfo) {
        // Returns true only when a client could be built from a stored token. Every other branch
        // starts sign-in through askOAuth and returns false, so the caller does not post.
        if (isConnected()) {

            String oauthAccessToken = mSharedPreferences.getString(PREF_KEY_TOKEN, "");
            String oAuthAccessTokenSecret = mSharedPreferences.getString(PREF_KEY_SECRET, "");

            ConfigurationBuilder confbuilder = new ConfigurationBuilder();
            Configuration conf = confbuilder
                    .setOAuthConsumerKey(mConsumerKey)
                    .setOAuthConsumerSecret(mConsumerSecret)
                    .setOAuthAccessToken(oauthAccessToken)
                    .setOAuthAccessTokenSecret(
                            oAuthAccessTokenSecret)
                    .build();

            try {
                mTwitter = new TwitterFactory(conf).getInstance();
            } catch (Exception te) {
                Log.e(TAG, "Exception when getting connexion "
                        + te.getClass()
                        + " "
                        + te.getMessage());
                askOAuth(aSharingInfo);
                return false;
            }
            if (mTwitter == null) {
                askOAuth(aSharingInfo);
                return false;
            }
        } else {
            askOAuth(aSharingInfo);
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the message is posted at once. A false result covers both a failure
     * and a pending sign-in, in which case onNewIntent posts the same message later. Example: the
     * first call on a fresh install returns false and opens the browser, and the listener later
     * gets onSuccess from the callback thread.
     */
    public boolean tweet(String aMessage, TwitterSharingInfo aSharingInfo, ISharingListener aListener) {
        mSharingListener = aListener;
        mMessage = aMessage;
        if (getConnection(aSharingInfo)) {
            if (tweet(aSharingInfo) == 0) {
                return true;
            }

        }
        return false;
    }

}
