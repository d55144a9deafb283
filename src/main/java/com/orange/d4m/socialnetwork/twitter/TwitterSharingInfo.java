/*
 * Carries the title, URL and message of a Twitter share; getType returns 2, the same code as the
 * info that TwitterPublisherV4 builds on its callback path.
 */
package com.orange.d4m.socialnetwork.twitter;

import com.orange.d4m.socialnetwork.ISharingInfo;

public class TwitterSharingInfo implements ISharingInfo {
    public String mTitle;
    public String mUrl;
    public String mMessage;
    /**
     * False by default, so an instance made by either constructor reports false until
     * setIsSharedThrowIntent is called.
     */
    private boolean mIsSharedThrowIntent = false;

    public TwitterSharingInfo() {}

    public TwitterSharingInfo(String aTitle,
            String aUrl,
            String aMessage) {
        mTitle = aTitle;
        mUrl = aUrl;
        mMessage = aMessage;
    }

    public void setIsSharedThrowIntent(boolean isSharedThrowIntent) {
        mIsSharedThrowIntent = isSharedThrowIntent;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isSharedThrowIntent() {
        return mIsSharedThrowIntent;
    }
}
