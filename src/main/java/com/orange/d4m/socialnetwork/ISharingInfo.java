package com.orange.d4m.socialnetwork;

/**
 * Describes one sharing request passed back through ISharingListener callbacks.
 */
public interface ISharingInfo {

    int 		getType();

    /**
     * @return true if shared throw an intent
     */
    boolean 	isSharedThrowIntent();
}
