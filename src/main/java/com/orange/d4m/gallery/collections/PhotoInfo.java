/*
 * Holds one image's URL, an optional loaded Bitmap and an arbitrary caller-owned object. A null
 * bitmap means the image still has to be loaded from the URL.
 */
package com.orange.d4m.gallery.collections;

import android.graphics.Bitmap;

/**
 * Class infos pour stocker une image.
 */
public class PhotoInfo {
	private String photoUrl;
	private Object backObject = null;
	private Bitmap photoBitmap = null;

	public void setPhotoUrl(String pPhotoUrl) {
		this.photoUrl = pPhotoUrl;
	}

	public String getPhotoUrl() {
		return this.photoUrl;
	}
	
	public void setPhotoBitmap(Bitmap pPhotoBitmap) {
		this.photoBitmap = pPhotoBitmap;		
	}

	public Bitmap getPhotoBitmap() {
		return this.photoBitmap;
	}

	public void setBackObject(Object pBackObject) {
		this.backObject = pBackObject;
	}

	public Object getBackObject() {
		return this.backObject;
	}

}
