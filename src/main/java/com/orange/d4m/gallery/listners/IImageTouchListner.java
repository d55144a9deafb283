/*
 * Gesture callbacks fired by SimpleImageTouchView, carrying no photo.
 */
package com.orange.d4m.gallery.listners;

public interface IImageTouchListner {
	public void onPhotoSingleTap();
	public void onPhotoDoubleTap();
	public void onPhotoLongPress();
}
