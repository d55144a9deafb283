/*
 * Receives a friends-list request's outcome: the friend list, or a failure reason.
 */
package com.orange.d4m.socialnetwork;

import java.util.ArrayList;

public interface IGettingFriendsListListener {
    void onSuccess(ArrayList<Friend> aFriendsList);

    void onFail(String aReason);
}
