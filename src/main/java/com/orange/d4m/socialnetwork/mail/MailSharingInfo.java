/*
 * Holds the subject and body of a message to be shared by mail; getType returns 0 and
 * isSharedThrowIntent returns true for every instance.
 */
package com.orange.d4m.socialnetwork.mail;

import com.orange.d4m.socialnetwork.ISharingInfo;

public class MailSharingInfo implements ISharingInfo {
    public String mSubject;
    public String mBody;

    public MailSharingInfo() {}

    public MailSharingInfo(String aSubject,
            String aBody) {
        mSubject = aSubject;
        mBody = aBody;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSharedThrowIntent() {
        return true;
    }
}
