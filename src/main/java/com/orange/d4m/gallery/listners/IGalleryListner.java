/*
 * Callbacks reporting the page shown and taps or long presses on a gallery photo.
 */
package com.orange.d4m.gallery.listners;

import com.orange.d4m.gallery.collections.PhotoInfo;

public interface IGalleryListner {
	public void onPageChanged(PhotoInfo pPhoto);
	public void onPhotoSingleTap(PhotoInfo pPhoto);
	public void onPhotoDoubleTap(PhotoInfo pPhoto);
	public void onPhotoLongPress(PhotoInfo pPhoto);
}
