package com.orange.d4m.socialnetwork.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * common interface for all kinds of fb connection/publication/...<br/>
 * available implementation : {@link FaceBookPlublisher_3_5}
 * 
 */
public interface IFaceBookPublisher {

	/**
	 * On activity result, post login
	 */
	public boolean onActivityResult(Activity aActivity, int aRequestCode,
			int aResultCode, Intent anIntent);

}
