/*
 * Creates a full-size VideoView and drives it with four MediaPlayer callbacks. Preparation starts
 * playback, and buffering info is passed on. When the ad completes or fails, the content is
 * loaded; when the content completes, that is reported. mIsAdDisplayed records which video is
 * loaded and is set by playAd and playContent before each load. setPlayerListener must be called
 * before any video is loaded, because every callback uses the listener without a null check.
 */
package fr.fenroren.cineday.ui.component.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Vue du lecteur (activity_player) : un VideoView qui joue d'abord la pré-roll, s'il y en a une,
 * puis la vidéo de contenu. Les changements d'état sont remontés au VideoPlayerController.
 */
public class VideoPlayerWithAdPlayback extends FrameLayout {

    /**
     * États remontés au contrôleur.
     */
    public interface PlayerListener {
        /** Une vidéo (pub ou contenu) est en préparation */
        void onPreparing();

        /** La lecture a démarré */
        void onPlaying();

        /** Début ou fin d'une mise en mémoire tampon pendant la lecture */
        void onBuffering(boolean buffering);

        /** La vidéo de contenu est terminée */
        void onContentComplete();
    }

    private VideoView mVideoView;
    private String mContentVideoUrl;
    /**
     * True from playAd until the next playContent. It decides whether a completion or an error
     * means the ad or the content.
     */
    private boolean mIsAdDisplayed = false;
    /**
     * In milliseconds, as returned by getCurrentPosition; it stays 0 until savePosition is called.
     */
    private int mSavedPosition = 0;
    private PlayerListener mPlayerListener;

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);

        mVideoView = new VideoView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as either video is ready, with no user action.
                mVideoView.start();
                mPlayerListener.onPlaying();
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mPlayerListener.onBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mPlayerListener.onBuffering(false);
                }
                // Returning false leaves the event unhandled here. Only the two buffering codes
                // are passed on; all others are ignored.
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Fin de la pub : on enchaîne sur le contenu
                if (mIsAdDisplayed) {
                    // The ad and the content share one VideoView, so loading the content path
                    // replaces the finished ad.
                    playContent();
                } else {
                    mPlayerListener.onContentComplete();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Une pub illisible est sautée. Pour le contenu, le VideoView affiche son message
                // d'erreur, dont le bouton passe par onCompletion.
                if (mIsAdDisplayed) {
                    playContent();
                    // Returning true marks the error as handled, so the VideoView shows no error
                    // dialog for the ad.
                    return true;
                }
                return false;
            }
        });
    }

    public void setPlayerListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    public void setContentVideoPath(String url) {
        mContentVideoUrl = url;
    }

    /**
     * Joue la pré-roll ; le contenu suit à la fin de la pub.
     */
    public void playAd(String adMediaUrl) {
        mIsAdDisplayed = true;
        mPlayerListener.onPreparing();
        // setVideoPath starts preparation asynchronously, and the prepared listener then starts
        // playback. The flag is set first so that callbacks for this video already see it.
        mVideoView.setVideoPath(adMediaUrl);
    }

    public void playContent() {
        mIsAdDisplayed = false;
        mPlayerListener.onPreparing();
        mVideoView.setVideoPath(mContentVideoUrl);
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void resume() {
        // start on the loaded video continues from the paused position; no new preparation takes
        // place.
        mVideoView.start();
    }

    public void savePosition() {
        mSavedPosition = mVideoView.getCurrentPosition();
    }

    public void restorePosition() {
        // Seeks within whichever video is loaded now. That may be the ad, and then the saved
        // position applies to the ad.
        mVideoView.seekTo(mSavedPosition);
    }
}
