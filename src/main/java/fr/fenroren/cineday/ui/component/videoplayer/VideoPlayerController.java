/*
 * Links the player view to its play button and waiting view. It registers as the player's listener
 * and shows the waiting view while a video is prepared or buffering. It hides both when playback
 * starts, and shows the play button only after a playing video is paused. requestAds chooses
 * between an ad loaded by VideoAdLoader and the content directly. setContentVideo has to come
 * first, because playing the content reads the stored path.
 */
package fr.fenroren.cineday.ui.component.videoplayer;

import android.view.View;

import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.ad.AdManager;
import fr.fenroren.cineday.ui.ActivityPlayer;

import stubs.videoad.VideoAdLoader;

/**
 * Pilote le lecteur de bande-annonce : pré-roll (si la pub est autorisée par Erable) puis contenu,
 * bouton play et vue d'attente. À la fin du contenu, on quitte le lecteur.
 */
public class VideoPlayerController implements VideoPlayerWithAdPlayback.PlayerListener {

    private ActivityPlayer mActivity;
    private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    private View mPlayButton;
    private View mWaitingView;

    public VideoPlayerController(ActivityPlayer activity, VideoPlayerWithAdPlayback videoPlayerWithAdPlayback, View playButton, View waitingView) {
        mActivity = activity;
        mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
        mPlayButton = playButton;
        mWaitingView = waitingView;

        // Registered in the constructor, so the listener is set before requestAds can start any
        // video.
        mVideoPlayerWithAdPlayback.setPlayerListener(this);

        // Le bouton play reprend la lecture mise en pause
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoPlayerWithAdPlayback.resume();
                // resume does not prepare the video again, so no prepared callback comes. The
                // controls are hidden here directly instead.
                onPlaying();
            }
        });

        // Attente pendant la récupération de l'url de la vidéo
        mPlayButton.setVisibility(View.GONE);
        // The starting state shows the waiting view until a video has been prepared and starts.
        mWaitingView.setVisibility(View.VISIBLE);
    }

    public void setContentVideo(String url) {
        mVideoPlayerWithAdPlayback.setContentVideoPath(url);
    }

    /**
     * Demande la pré-roll quand la pub est autorisée, sinon lance directement le contenu.
     */
    public void requestAds() {
        // Every link of the chain is checked in turn. For example, if getErableInfo() is null or
        // isPubCinedayAvailable() is false, the content plays at once with no ad request.
        if (WednesdayReceiver.getErableInfo() != null
                && WednesdayReceiver.getErableInfo().isAllowedToUseService()
                && WednesdayReceiver.getErableInfo().getErableConfigurationInfo() != null
                && WednesdayReceiver.getErableInfo().getErableConfigurationInfo().isPubCinedayAvailable()) {
            new VideoAdLoader().requestAd(AdManager.getInstance().getPrerollUri(), new VideoAdLoader.Listener() {
                @Override
                public void onAdMediaLoaded(String adMediaUrl) {
                    // A null media URL means no usable ad, so the content plays instead and the
                    // player does not stop at the ad step.
                    if (adMediaUrl != null) {
                        mVideoPlayerWithAdPlayback.playAd(adMediaUrl);
                    } else {
                        mVideoPlayerWithAdPlayback.playContent();
                    }
                }
            });
        } else {
            mVideoPlayerWithAdPlayback.playContent();
        }
    }

    /**
     * Met en pause ; le bouton play n'apparaît que si une vidéo était en lecture.
     */
    public void pauseMedia() {
        // When nothing is playing, for example during preparation, no play button appears and the
        // waiting view is left as it is.
        if (mVideoPlayerWithAdPlayback.isPlaying()) {
            mVideoPlayerWithAdPlayback.pause();
            mWaitingView.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

    public void savePosition() {
        // restorePosition seeks to the last saved position, or to 0 if savePosition was never
        // called.
        mVideoPlayerWithAdPlayback.savePosition();
    }

    public void restorePosition() {
        mVideoPlayerWithAdPlayback.restorePosition();
    }

    // PlayerListener ////////////////////////////////
    @Override
    public void onPreparing() {
        mPlayButton.setVisibility(View.GONE);
        mWaitingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaying() {
        mPlayButton.setVisibility(View.GONE);
        mWaitingView.setVisibility(View.GONE);
    }

    @Override
    public void onBuffering(boolean buffering) {
        // Only the waiting view changes; the play button keeps its state.
        mWaitingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onContentComplete() {
        // Fired only for the content: the end of an ad is chained to the content inside the
        // player.
        mActivity.goBackInHistoryFromVideo();
    }
    // Fin PlayerListener ////////////////////////////
}
