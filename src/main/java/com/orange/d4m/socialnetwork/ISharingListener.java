/*
 * Reports sharing outcomes: share success or failure, authentication success or failure, and
 * logout.
 */
package com.orange.d4m.socialnetwork;

public interface ISharingListener{
    void onSuccess(ISharingInfo aISharingInfo);

    void onFail(ISharingInfo aISharingInfo);

    void onAuthentSuccess(ISharingInfo aISharingInfo);

    void onAuthentFail(ISharingInfo aISharingInfo);

    void onLogout(ISharingInfo aISharingInfo);
}
