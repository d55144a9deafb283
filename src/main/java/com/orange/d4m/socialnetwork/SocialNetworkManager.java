/*
 * Shares content by mail, SMS, Facebook or Twitter, either through a direct call or through a
 * chooser dialog. showShareDialog stores the context, the per-channel sharing info and the
 * listener in fields, lists only the channels whose info is non-null, and on a tap runs share() on
 * a new looper thread, which reads those fields and dispatches to sendMail, shareFacebook,
 * shareTwitter or sendSMS. Mail and SMS launch ACTION_SEND intents, and Facebook calls go to one
 * publisher built in the constructor. Twitter first tries an installed app through intents and
 * falls back to a lazily created API publisher. An intent passed to onNewIntent reaches that
 * publisher only while the last API tweet returned false.
 */
package com.orange.d4m.socialnetwork;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.d4m.R;
import com.orange.d4m.socialnetwork.facebook.FaceBookPlublisher_3_5;
import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;
import com.orange.d4m.socialnetwork.facebook.IFaceBookPublisher;
import com.orange.d4m.socialnetwork.mail.MailSharingInfo;
import com.orange.d4m.socialnetwork.sms.SmsSharingInfo;
import com.orange.d4m.socialnetwork.twitter.TwitterPublisherV4;
import com.orange.d4m.socialnetwork.twitter.TwitterSharingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SocialNetworkManager implements DialogInterface.OnCancelListener{
    private static final String TEXT_PLAIN = "text/plain";
    private static final String TEXT_HTML = "text/html";

    private static final int POPUP_SHARE_ID = 0;
    /**
     * Share using mail
     */
    public static final int SHARE_USING_MAIL = 0;
    /**
     * Share using facebook
     */
    public static final int SHARE_USING_FACEBOOK = 1;
    /**
     * Share using twitter
     */
    public static final int SHARE_USING_TWITTER = 2;
    /**
     * Share using sms
     */
    public static final int SHARE_USING_SMS = 3;

    private static final String TAG = SocialNetworkManager.class.getName();

    /**
     * Single Facebook publisher created with the manager. It serves every Facebook call and is the
     * object getIFaceBookPublisher hands out.
     */
    private final FaceBookPlublisher_3_5 mFaceBookPublisher;

    /**
     * Created on the first getInstance call; the public constructor still allows other,
     * independent instances.
     */
    private static SocialNetworkManager sInstance = null;

    /**
     * This field and the context and info fields below are written by showShareDialog and read
     * later by share() on its worker thread. startNativeTwitter also overwrites this listener.
     */
    private ISharingListener 	mSharingListener;
    private Context 			mContext;
    private FacebookSharingInfo mFacebookSharingInfo;

    private MailSharingInfo 	mMailSharingInfo;
    private TwitterSharingInfo 	mTwitterSharingInfo;
    private SmsSharingInfo 		mSmsSharingInfo;
    /**
     * Built on the first API fallback in shareTwitter with the keys stored at that moment, so a
     * later setTwitterKeys call does not reach an existing publisher.
     */
    private TwitterPublisherV4 	mTwitterPublisher;

    private String 				mFacebookApplicationId;
    private String 				mTwitterConsumerKey;
    private String 				mTwitterConsumerSecret;

    /**
     * True after an API tweet returned false; onNewIntent consumes it.
     */
    private boolean 			mIsTwitterAuthenticating = false;

    public SocialNetworkManager(){

        mFaceBookPublisher = new FaceBookPlublisher_3_5();

    }

    /**
     * @return instance of SocialNetworkManager
     */
    public static SocialNetworkManager getInstance() {
        if (SocialNetworkManager.sInstance == null) {
            SocialNetworkManager.sInstance = new SocialNetworkManager();
        }

        return SocialNetworkManager.sInstance;
    }

    /**
     * Must run before the first Twitter API fallback, since the keys are copied into the publisher
     * only when it is created.
     */
    public void setTwitterKeys(String aConsumerKey, String aConsumerSecret){
        mTwitterConsumerKey = aConsumerKey;
        mTwitterConsumerSecret = aConsumerSecret;
    }

    /**
     * Has no effect until shareTwitter has created the API publisher.
     */
    public void resetTwitterConnector(){
        if (mTwitterPublisher != null){
            mTwitterPublisher.disconnectTwitter();
        }
    }

    public void setFacebookApplicationId(String aApplicationId){
        mFacebookApplicationId = aApplicationId;
    }

    /**
     * @return the facebookApplicationId
     */
    public String getFacebookApplicationId() {
        return mFacebookApplicationId;
    }

    public void resetFacebookConnector() {
        if (mFaceBookPublisher != null) {
            mFaceBookPublisher.logout();
        }
    }

    /**
     * Items are added in the fixed order mail, Facebook, Twitter, SMS, skipping null infos. For
     * example, with only Facebook and SMS given, items are [1, 3], so tapping position 1 shares by
     * SMS.
     */
    public void showShareDialog(Context aContext, String aTitle, MailSharingInfo aMailSharingInfo, FacebookSharingInfo aFacebookSharingInfo, TwitterSharingInfo aTwitterSharingInfo, SmsSharingInfo aSmsSharingInfo, final ISharingListener aSharingListener) {
        mContext = aContext;
        mMailSharingInfo = aMailSharingInfo;
        mFacebookSharingInfo = aFacebookSharingInfo;
        mTwitterSharingInfo = aTwitterSharingInfo;
        mSmsSharingInfo = aSmsSharingInfo;
        mSharingListener = aSharingListener;

        ArrayList<Integer> itemsList = new ArrayList<>();

        if(mMailSharingInfo != null){
            itemsList.add(new Integer(SHARE_USING_MAIL));
        }
        if(mFacebookSharingInfo != null){
            itemsList.add(new Integer(SHARE_USING_FACEBOOK));
        }
        if(mTwitterSharingInfo != null){
            itemsList.add(new Integer(SHARE_USING_TWITTER));
        }
        if (aSmsSharingInfo != null){
            itemsList.add(new Integer(SHARE_USING_SMS));
        }

        // Copies the list into an array because the adapter is built from an array.
        final Integer[] items = new Integer[itemsList.size()];
        for(int i=0; i<itemsList.size(); i++){
            items[i] = itemsList.get(i).intValue();
        }

        final SharingCustomAdapter popupAdapter = new SharingCustomAdapter(aContext,R.layout.popup_list_item_layout, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        builder.setTitle(aTitle);

        final ListView list = new ListView(aContext);
        list.setAdapter(popupAdapter);
        builder.setView(list);
        final Dialog dialog = builder.create();

        // share() starts its own thread, so the dialog is dismissed right away without waiting for
        // the share to finish.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
                share(popupAdapter.getItem(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * sendSMS  - share by sms on an Android mobile device
     */
    public void sendSMS(Context aContext, SmsSharingInfo aSharingInfo, ISharingListener aSharingListener){
        // Pins the intent to a package whose name contains com.android.mms; if several match, the
        // last one wins, and if none match, the system resolves the intent normally. onSuccess
        // only means an activity was started, not that a message was sent.
        Intent smsIntent = new Intent(Intent.ACTION_SEND);
        smsIntent.setType(TEXT_PLAIN);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        smsIntent.putExtra(Intent.EXTRA_TEXT, aSharingInfo.mText);
        try{
            List<ResolveInfo> resInfo = aContext.getPackageManager().queryIntentActivities(smsIntent, 0);
            for (ResolveInfo resolveInfo : resInfo) {
                final String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.toLowerCase(Locale.getDefault()).contains("com.android.mms")) {
                    smsIntent.setPackage(packageName);
                }
            }
            aContext.startActivity(smsIntent);
            if (aSharingListener != null){
                aSharingListener.onSuccess(aSharingInfo);
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Error sharing by sms " + e.getClass() + " " + e.getMessage());
            if (aSharingListener != null){
                aSharingListener.onFail(aSharingInfo);
            }
        }
    }

    /**
     * Only ActivityNotFoundException is handled here. It triggers one retry with an explicit
     * composer class, and if both attempts fail the listener gets onFail.
     */
    public void sendMail(Context aContext, MailSharingInfo aSharingInfo, ISharingListener aSharingListener){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType(TEXT_HTML);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, aSharingInfo.mSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, aSharingInfo.mBody);

        try
        {
            aContext.startActivity(emailIntent);
            if (aSharingListener != null){
                aSharingListener.onSuccess(aSharingInfo);
            }
        }
        catch (ActivityNotFoundException e) {
            Log.w(TAG, "Error : newsImageClicked: did not found mail sender");
            // Fall back to the stock Android email composer
            Intent adrEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
            adrEmailIntent.setClassName("com.android.email","com.android.email.activity.MessageCompose");

            adrEmailIntent.putExtra(Intent.EXTRA_SUBJECT, aSharingInfo.mSubject);
            adrEmailIntent.putExtra(Intent.EXTRA_TEXT, aSharingInfo.mBody);

            try{
                aContext.startActivity(adrEmailIntent);
                if (aSharingListener != null){
                    aSharingListener.onSuccess(aSharingInfo);
                }
            }
            catch (ActivityNotFoundException err){
                if (aSharingListener != null){
                    aSharingListener.onFail(aSharingInfo);
                }
            }
        }
    }

    /**
     * Uses the stored application id, so setFacebookApplicationId should be called first.
     */
    public void likeFacebook(String aPostId, ISharingListener aListener){
        mFaceBookPublisher.loginAndlike(mFacebookApplicationId, aPostId, aListener);
    }

    public void shareFacebook(Context aContext, FacebookSharingInfo aSharingInfo, ISharingListener aSharingListener){
        // Passes this manager as the cancel listener; its onCancel does nothing.
        mFaceBookPublisher.loginAndPublish(aContext, mFacebookApplicationId, aSharingInfo, this, aSharingListener);
    }

    public void getFacebookFriendsList(Context aContext, IGettingFriendsListListener aGettingFriendsListListener){
        mFaceBookPublisher.loginAndGetFriendsList(aContext, mFacebookApplicationId, aGettingFriendsListListener);
    }

    public void shareTwitter(Context aContext, TwitterSharingInfo aSharingInfo, ISharingListener aSharingListener){

        // Appends a space so the title and link are separated in the message. This changes the
        // caller's info object, so each call on the same object adds one more space.
        if(!TextUtils.isEmpty(aSharingInfo.mUrl)){
            aSharingInfo.mTitle+=" ";
        }

        // If an installed Twitter app was launched, the API path below is skipped entirely.
        boolean sharedUsingNativeTwitter = startNativeTwitter(aContext, aSharingInfo, aSharingListener);

        if (!sharedUsingNativeTwitter){
            final int MAX_CHARS_TO_PUBLISH = 140;

            String linkNews = aSharingInfo.mUrl==null ? "" : aSharingInfo.mUrl;
            String textNews = aSharingInfo.mTitle==null ? "" : aSharingInfo.mTitle;

            // Truncate the title so that title and link fit in one tweet
            if(linkNews.length() + textNews.length() > MAX_CHARS_TO_PUBLISH){
                // Example: a 30-char link with a 120-char title makes 150 > 140, so the title is
                // cut to 140-30-3 = 107 chars plus dots, giving a 140-char message. Entering this
                // branch means the title is longer than 140 minus the link length, so the cut
                // point is always inside the title.
                final String dots = "...";
                // A link longer than 137 chars leaves no room for the title, so only the dots remain.
                textNews = textNews.substring(0, Math.max(0, MAX_CHARS_TO_PUBLISH - linkNews.length() - dots.length()));
                textNews += dots;
            }
            final String message = textNews+linkNews;

            // Lazy creation, so the keys must already be set when the first API fallback happens.
            if (mTwitterPublisher == null){
                mTwitterPublisher = new TwitterPublisherV4(aContext);
                mTwitterPublisher.setConsumerKey(mTwitterConsumerKey);
                mTwitterPublisher.setConsumerSecret(mTwitterConsumerSecret);
            }

            boolean postedUsingAPI = mTwitterPublisher.tweet(message, aSharingInfo, aSharingListener);
            // A false result marks an authentication in progress, so the next non-null intent
            // given to onNewIntent is forwarded to the publisher.
            mIsTwitterAuthenticating = !postedUsingAPI;
        }
    }

    /**
     * Runs two lookups. First, the first ACTION_SEND text/plain handler whose activity class name
     * contains "twitter" is launched explicitly in a new task. Failing that, an
     * "application/twitter" handler whose class ends in ".SendTweet" is used. Returns whether
     * either was launched and applies the same 140-char truncation as shareTwitter.
     */
    private boolean startNativeTwitter(Context aContext, TwitterSharingInfo aSharingInfo, ISharingListener aSharingListener){
        boolean isTwitterUsed = false;
        String linkNews = aSharingInfo.mUrl==null ? "" : aSharingInfo.mUrl;
        String textNews = aSharingInfo.mTitle==null ? "" : aSharingInfo.mTitle;

        final int MAX_CHARS_TO_PUBLISH = 140;

        // Replaces the listener stored by showShareDialog; the success calls below go through this
        // field.
        mSharingListener = aSharingListener;

        String message = null;
        try {
            if(linkNews.length() + textNews.length() > MAX_CHARS_TO_PUBLISH){
                final String dots = "...";
                textNews = textNews.substring(0, Math.max(0, MAX_CHARS_TO_PUBLISH - linkNews.length() - dots.length()));
                textNews += dots;
            }

            message = textNews+linkNews;
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType(TEXT_PLAIN);
            final PackageManager pm = aContext.getPackageManager();
            final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
            final int len = activityList.size();
            for (int i = 0; i < len; i++) {
                final ResolveInfo app = activityList.get(i);
                // Matches on the activity class name, not the package, using the default locale.
                if (app.activityInfo.name.toLowerCase().contains("twitter")) { // nom de l'activité

                    isTwitterUsed = true;
                    aSharingInfo.setIsSharedThrowIntent(true);

                    final ActivityInfo activity = app.activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    final Intent intent3 = new Intent(Intent.ACTION_SEND);
                    intent3.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent3.setComponent(name);
                    intent3.putExtra(Intent.EXTRA_TEXT, message);
                    aContext.startActivity(intent3);

                    if(aSharingInfo != null){
                        aSharingInfo.setIsSharedThrowIntent(true);
                        mSharingListener.onSuccess(aSharingInfo);
                    }

                    // Only the first matching activity is launched.
                    break;
                }
            }
        } catch (ActivityNotFoundException anfe) {
            isTwitterUsed = false;
        }

        // Also reached when the explicit launch above threw ActivityNotFoundException.
        if (!isTwitterUsed) {
            final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
            tweetIntent.setType("application/twitter");

            final PackageManager pm = aContext.getPackageManager();
            final List<ResolveInfo> resInfo = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (final ResolveInfo ri : resInfo) {
                if (ri.activityInfo.name.endsWith(".SendTweet")) {
                    tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    isTwitterUsed = true;
                    break;
                }
            }

            if (isTwitterUsed) {
                // Not inside a try, so a launch failure here propagates to the caller; from
                // share() it is only logged.
                aContext.startActivity(tweetIntent);

                if(aSharingInfo != null){
                    aSharingInfo.setIsSharedThrowIntent(true);
                    mSharingListener.onSuccess(aSharingInfo);
                }
            }
        }
        return isTwitterUsed;
    }

    /**
     * Looper.prepare lets code that needs a looper run on this worker thread. Looper.loop then
     * keeps the thread alive to process its messages and does not return until the looper is quit,
     * which nothing here does.
     */
    private void share(final int aShareType) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Failures are only logged; the listener is not told about errors thrown here.
                try {
                    switch (aShareType) {
						case SHARE_USING_MAIL:
							sendMail(mContext,mMailSharingInfo,mSharingListener);
							break;
						case SHARE_USING_FACEBOOK:
							shareFacebook(mContext,mFacebookSharingInfo,mSharingListener);
							break;
						case SHARE_USING_TWITTER:
							shareTwitter(mContext,mTwitterSharingInfo,mSharingListener);
							break;
						case SHARE_USING_SMS:	
							sendSMS(mContext,mSmsSharingInfo,mSharingListener);
							break;
                        default:
                            break;

                    }
                }
                catch (Exception ex) {
                    Log.e(TAG, "exception when sharing: " + ex.getMessage());
                }
                catch (Throwable tr) {
                    Log.e(TAG, "exception when sharing: " + tr.getMessage());
                }
                Looper.loop();
            }
        });
        t.start();
    }

    /**
     * Serves as the cancel listener handed to the Facebook publisher in shareFacebook.
     */
    @Override
    public void onCancel(DialogInterface dialog1) {
        // Donothing
    }

    /**
     * @return mFaceBookPublisher
     */
    public IFaceBookPublisher getIFaceBookPublisher(){
        // Returns the same publisher instance used by the Facebook methods, typed as the
        // interface.
        return mFaceBookPublisher;
    }

    /**
     * Forwarding is one-shot: the flag is cleared before forwarding, so later intents are ignored
     * until another API tweet returns false. A null intent leaves the flag set.
     */
    public void onNewIntent(Intent aIntent) {
        if (aIntent != null && mIsTwitterAuthenticating){
            mIsTwitterAuthenticating = false;
            if(mTwitterPublisher != null){
                mTwitterPublisher.onNewIntent(aIntent);
            }
        }
    }

    /**
     * Renders the SHARE_USING_* values as icon-and-label rows for the chooser dialog.
     */
    class SharingCustomAdapter extends ArrayAdapter<Integer> {

        public SharingCustomAdapter(Context context, int textViewResourceId, Integer[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // ArrayAdapter requires the item layout's root to be a TextView; otherwise it throws.
            TextView view = (TextView)super.getView(position, convertView, parent);

            if (view != null) {
                // Each known type replaces the default text, which is the number's string form,
                // with an icon and a label; an unknown value keeps the number.
                if(getItem(position).intValue() == SHARE_USING_MAIL){
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.d4m_share_icon_mail, 0, 0, 0);
                    view.setText(getContext().getString(R.string.share_mail));
                }
                else if(getItem(position).intValue() == SHARE_USING_FACEBOOK){
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.d4m_share_icon_facebook, 0, 0, 0);
                    view.setText(getContext().getString(R.string.share_facebook));
                }
                else if(getItem(position).intValue() == SHARE_USING_TWITTER){
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.d4m_share_icon_twitter, 0, 0, 0);
                    view.setText(getContext().getString(R.string.share_twitter));
                }
                else if(getItem(position).intValue() == SHARE_USING_SMS){
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.d4m_share_icon_sms, 0, 0, 0);
                    view.setText(getContext().getString(R.string.share_sms));
                }
            }
            return view;
        }

    }

}
