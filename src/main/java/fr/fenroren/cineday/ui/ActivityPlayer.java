package fr.fenroren.cineday.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.orange.d4m.classical.ui.popup.PopupDialogInterface;
import com.orange.d4m.classical.ui.popup.PopupTools;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayApp;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.VideoInfo;
import fr.fenroren.cineday.ui.component.videoplayer.VideoPlayerController;
import fr.fenroren.cineday.ui.component.videoplayer.VideoPlayerWithAdPlayback;

/**
 * Full-screen video page. It fetches the stream URL on a background thread, then hands it to the
 * controller on the UI thread.
 */
public class ActivityPlayer extends Activity implements PopupDialogInterface {

    private String idVideo;
    private final static int POPUP_ERROR = 1;
    private View mWaitingView;
    private VideoPlayerController mVideoPlayerController;
    private Context mContext;

    private Thread videoThread;
    // Handler utilisé pour traiter le résultat de la récupération de l'url de la vidéo
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // A result that arrives once the player is leaving is dropped.
            if (isFinishing()) {
                return;
            }
            // mise à jour de l'url de la vidéo au niveau du player
            VideoInfo videoInfo = (VideoInfo) msg.obj;

            // Ads are requested only after the content video is set.
            if (videoInfo.isValid()) {
                // Démarrage de la vidéo
                mVideoPlayerController.setContentVideo(videoInfo.getUrl());
                // Requete pour les pubs si besoin
                mVideoPlayerController.requestAds();


            } else {
                // Récupération de l'erreur eventuelle
                String error = getResources().getString(R.string.player_error_loading_video_text);
                // A specific error from the worker replaces the generic loading message.
                if (videoInfo.getError() != null) {
                    error = videoInfo.getError();
                }
                // Affichage de la popup d'erreur
                displayErrorPopup(error);
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);
        mContext = this;

        mWaitingView = findViewById(R.id.video_waiting_animation);

        VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) findViewById(R.id.videoPlayerWithAdPlayback);
        View mPlayButton = findViewById(R.id.playBtn);

        mVideoPlayerController =
                new VideoPlayerController(this, mVideoPlayerWithAdPlayback, mPlayButton, mWaitingView);
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Récupération de l'id de la vidéo dans les paramètres transmies à l'activity
            idVideo = b.getString("ID_VIDEO");

            // The fetch restarts on each onStart. onStop finishes the activity, so in practice
            // this runs once.
            if (idVideo != null) {
                // Récupération de l'url de la vidéo en lançant un call WS et passage par un Handler pour traiter le résultat
                videoThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String error = null;
                        // Init de l'objet videoInfo contenant les informations permettant de lancer la vidéo
                        VideoInfo videoInfo = new VideoInfo();

                        // The offline branch never calls setIsValid(true), so the handler always
                        // treats the result as an error.
                        if (WednesdayReceiver.isOnline()) {
                            // Récupération de l'url de la vidéo via le call WS
                            String urlStream = WednesdayCore.instance(ActivityPlayer.this).getVideoUrl(idVideo);

                            // Vérification de la validité de l'url de la vidéo
                            if (!(TextUtils.isEmpty(urlStream))) {
                                // si l'url a été récupérée correctement, on indique dans l'objet videoInfo qu'il est comprend toutes les informations nécessaires
                                videoInfo.setIsValid(true);
                                videoInfo.setUrl(urlStream);
                            } else {
                                // si l'url de la vidéo est vide, on indique une erreur dans l'objet videoInfo
                                videoInfo.setIsValid(false);
                                // An empty or null URL is reported with the same message as a
                                // missing video id.
                                error = mContext.getResources().getString(R.string.player_error_loading_video_text);
                                videoInfo.setError(error);
                            }
                        } else {
                            // si le réseau n'est pas disponible, on indique une erreur dans l'objet videoInfo
                            error = mContext.getResources().getString(R.string.player_error_no_network_text);
                            videoInfo.setError(error);
                        }

                        // Envoi d'un message au Handler contenant l'objet videoInfo
                        Message msg = new Message();
                        msg.obj = videoInfo;
                        // Always sends exactly one message, so the handler either plays the video
                        // or shows an error, unless the player is finishing by then.
                        handler.sendMessage(msg);
                    }
                });
                videoThread.start();
            } else {
                String errorText = getResources().getString(R.string.player_error_loading_video_text);
                // Affichage de la popup d'erreur
                displayErrorPopup(errorText);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // On sauvegarde le temps si on est au milieu de la vidéo
        if (mVideoPlayerController != null) {
            // The position is saved before pausing; onResume restores it.
            mVideoPlayerController.savePosition();
            mVideoPlayerController.pauseMedia();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player never survives going to the background. Leaving the screen ends playback and
        // the activity.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // on restore la position de la vidéo
        if (mVideoPlayerController != null) {
            mVideoPlayerController.restorePosition();
        }

        // Like the gallery, this marks the interstitial as shown and skips the next ad recheck in
        // the tab activity.
        WednesdayApp.getInstance().setInterstitialHasBeenDisplayed(true);
        WednesdayApp.getInstance().setNeedRefreshInit(false);
    }

    /**
     * A single button closes the popup, and onPopupButtonClick then finishes the activity.
     */
    private void displayErrorPopup(String errorText) {
        PopupTools.getInstance().popup(
                POPUP_ERROR,
                mContext,
                this,
                mContext.getResources().getString(R.string.player_error_titre),
                errorText,
                null,
                mContext.getResources().getString(R.string.player_error_ok),
                "",
                true);
    }

    // Popup listeners ////////////////////////////////
    @Override
    public void onPopupButtonClick(int id, View view, Object itemObject) {
        finish();
    }

    @Override
    public void onPopupItemClick(int id, AdapterView<?> parent, View view, int position, Object itemObject) {
    }
    // End Popup listeners ////////////////////////////

    public void goBackInHistoryFromVideo() {
        // Interrupts the URL fetch only while it is still running. A message already sent is
        // dropped by the handler once the activity is finishing.
        if (videoThread != null && videoThread.getState() != Thread.State.TERMINATED) {
            videoThread.interrupt();
        }
        this.finish();
    }
}
