/*
 * Stand-in for the video-ad SDK that loaded the trailer pre-roll (a VAST ad tag giving the ad's
 * media file). The ad service is not rebuilt: this class never connects to the ad tag address and
 * answers "no ad media" at once, so the caller goes straight to the content video.
 * Called by fr.fenroren.cineday.ui.component.videoplayer.VideoPlayerController.
 */
package stubs.videoad;

public class VideoAdLoader {

	/**
	 * Answer to an ad request.
	 */
	public interface Listener {
		/**
		 * @param adMediaUrl address of the ad's media file, or null when there is no ad to play
		 */
		void onAdMediaLoaded(String adMediaUrl);
	}

	/**
	 * Answers at once, on the calling thread, with no ad media.
	 */
	public void requestAd(String adTagUrl, Listener listener) {
		listener.onAdMediaLoaded(null);
	}
}
