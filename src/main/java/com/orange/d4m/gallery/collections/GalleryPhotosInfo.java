/*
 * Pairs the full-size and thumbnail PhotoInfo of one gallery photo. Either may be null, and the
 * no-argument constructor leaves both null until the setters fill them.
 */
package com.orange.d4m.gallery.collections;

/**
 * Classe d'infos pour stocker une photo de galerie.
 */
public class GalleryPhotosInfo {
	
	private PhotoInfo bigPhoto;
	private PhotoInfo thumbPhoto;
	
	public GalleryPhotosInfo() {

		this.bigPhoto = null;
		this.thumbPhoto = null;
	}
	
	public GalleryPhotosInfo(PhotoInfo bigPhoto, PhotoInfo thumbPhoto) {
		this.bigPhoto = bigPhoto;
		this.thumbPhoto = thumbPhoto;
	}

	public PhotoInfo getBigPhotoInfo() {
		return bigPhoto;
	}

	public PhotoInfo getThumbPhotoInfo() {
		return thumbPhoto;
	}
	
	public void setBigPhotoInfo(PhotoInfo bigPhoto) {
		this.bigPhoto = bigPhoto;
	}
	public void setThumbPhotoInfo(PhotoInfo thumbPhoto) {
		this.thumbPhoto = thumbPhoto;		
	}
}
