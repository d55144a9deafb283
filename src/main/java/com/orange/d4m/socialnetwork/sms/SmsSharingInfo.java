/*
 * Holds the text of an SMS to be shared; getType returns 3 and isSharedThrowIntent returns true
 * for every instance.
 */
package com.orange.d4m.socialnetwork.sms;

import com.orange.d4m.socialnetwork.ISharingInfo;

public class SmsSharingInfo implements ISharingInfo {
    public String mText;

    public SmsSharingInfo() {}

    public SmsSharingInfo(String aText) {
        mText = aText;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isSharedThrowIntent() {
        return true;
    }
}
