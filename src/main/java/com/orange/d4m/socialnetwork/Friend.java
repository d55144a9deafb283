/*
 * Plain holder for one friend's display name, identifier and profile picture URL.
 */
package com.orange.d4m.socialnetwork;

public class Friend {
    public  String name;
    public  String id;
    public  String profilePictureURL;
}
