/*
 * Holds the fields of one feed post and reports itself as sharing type 1, shared without an
 * intent; publishImpl sends each non-empty field as a post parameter.
 */
package com.orange.d4m.socialnetwork.facebook;

import com.orange.d4m.socialnetwork.ISharingInfo;

/**class carrier for all information to be written in an facebook post.*/
public class FacebookSharingInfo implements ISharingInfo 
{
	public String mHomeLink;
	public String mTitle;
	public String mUrl;
	public String mImgUrl; //full path to the image url
	public String mDescription;
	public String to; //to send to a specific person

	public FacebookSharingInfo() {}

	public FacebookSharingInfo(String aTitle, String aUrl, String aDescription, String aImgUrl,String aExternalUrl,
			String aFacebookUserId) 
	{
		mTitle = aTitle; 
		mUrl = aUrl; 
		mDescription = aDescription; 
		mImgUrl = aImgUrl; 
		// The external URL is stored as the home link, which is posted as the caption.
		mHomeLink=aExternalUrl;
		to = aFacebookUserId;
	}

	@Override
	public int getType()
	{
		return 1;
	}

	@Override
	public boolean isSharedThrowIntent() 
	{
		return false;
	}

}
