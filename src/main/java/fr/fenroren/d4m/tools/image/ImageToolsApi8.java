/*
 * Produces a micro-kind thumbnail for a video file path through ThumbnailUtils; ImageTools reaches
 * it behind an SDK 8 check.
 */
package fr.fenroren.d4m.tools.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

/**
 * Helpers for image download, loading, ...
 */
public class ImageToolsApi8 {
	
	@SuppressLint("NewApi")
	public static Bitmap getVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MICRO_KIND);
	}
}
