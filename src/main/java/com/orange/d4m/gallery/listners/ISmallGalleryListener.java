/*
 * Reports the index of a clicked thumbnail.
 */
package com.orange.d4m.gallery.listners;

public interface ISmallGalleryListener {
	public void onThumbClicked(int pPosition);
}
