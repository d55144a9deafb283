/*
 * Fills a carousel of film detail pages from the film list held in the core cache, binding each
 * page's views through a reused FilmHolder. getView builds or reuses the holder, then displayView
 * fills the ratings, gallery thumbnails, poster, cinema blocks and cast text, and starts image
 * loads whose handlers store the bitmaps back on the model objects. The single holder field is
 * shared state: displayView, the rating refresh methods, the cast expand and collapse logic and
 * the layout callback all write into whichever holder was bound last. Sharing, rating and refresh
 * calls resolve the film from the cache's current tab, not from a page position. Clicks on the
 * cinema, critique and gallery blocks are forwarded to a listener set through setOnClickListener.
 */
package fr.fenroren.cineday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.d4m.classical.ui.popup.PopUpWaiting;
import com.orange.d4m.classical.ui.popup.PopupTools;
import com.orange.d4m.classical.ui.popup.RatingPopupDialogInterface;
import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.WednesdayCore;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.PhotoInfo;
import fr.fenroren.cineday.gstat.GstatUtils;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.ui.GenericActivity;
import fr.fenroren.cineday.ui.component.BlockingImageView;
import fr.fenroren.cineday.ui.component.share.ShareInterface;
import fr.fenroren.cineday.ui.component.share.ShareManager;
import fr.fenroren.d4m.tools.image.SimpleImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own share source and its own global layout listener, so the share popup and the cast
 * trimming can reach the adapter's holder and film lookup.
 */
public class FilmInfoCarrouselAdapter extends ArrayAdapter implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, ShareInterface{
    private SimpleImageLoader imageLoader;
    /**
     * Holder bound most recently by displayView or by a cast arrow click; every later refresh
     * writes into this one holder, so a refresh that arrives after another page is bound changes
     * that page.
     */
    private FilmHolder holder;
    private PopUpWaiting popUp;
    /**
     * Used to show toasts and to build the share manager.
     */
    private GenericActivity activity;
    /**
     * Receives the clicks forwarded by onClick; while it is null, clicks on the cinema, critique
     * and gallery blocks do nothing.
     */
    private View.OnClickListener onClickListener;
    private Context mContext;
    /**
     * Set to this adapter in the constructor, so the anonymous share listener can hand the adapter
     * to the share manager.
     */
    private ShareInterface mShareInterface;
    /**
     * Read by fillUserMovieRating to decide whether the rating row is usable; displayView
     * refreshes it from the receiver on each bind and activateVote can also set it.
     */
    private boolean bIsOnLine = false;
 // durée des animations de l'adaptateur
    private static final int duration = 500; 

    /**
     * Recomputed on each arrow click by comparing the shown text with the full text, so the stored
     * value matters only between calls.
     */
    private boolean isExpanded = false;/** etat du bouton "voir plus" */
    private static final int MAX_LINE_EXPANDED = 100;
    /**
     * Two lines matches computeTrimmedText, which cuts at the end of line index 1, the second
     * line.
     */
    private static final int MAX_LINE_COLLAPSED = 2;
    /**
     * Untrimmed cast text, kept so expand can restore it after collapse has replaced the view's
     * text.
     */
    private String fullStarringText;
    private String trimmedStarringText;
    /**
     * Receives loaded gallery thumbnails and stores each bitmap on its PhotoInfo, so the next bind
     * shows it directly through getBitmap instead of loading again; messages without an object are
     * ignored.
     */
    private Handler mCallback = new Handler() {
        @Override   
        public void handleMessage(Message msg) { 
            if(msg != null && msg.obj != null) {
                SimpleImageLoader.CallbackParam p = (SimpleImageLoader.CallbackParam)msg.obj;
                PhotoInfo po = (PhotoInfo)p.params;
                po.setBitmap(p.bitmap);
            }
        }
    };
    /**
     * Receives the loaded poster and stores it on its FilmInfo only when both are non-null, so
     * displayView can set it directly on the next bind; it casts msg.obj directly and expects
     * every message to carry a CallbackParam.
     */
    private Handler mCallbackFilmAffiche = new Handler() {
        @Override   
        public void handleMessage(Message msg) { 
            Bitmap picture = ((SimpleImageLoader.CallbackParam)msg.obj).bitmap;
            FilmInfo film = (FilmInfo) ((SimpleImageLoader.CallbackParam)msg.obj).params;
            if(picture != null && film != null) {
                film.setPhoto(picture);
            }
        }
    };
    
    

    /**
     * The resource id and list go to ArrayAdapter, but getCount and getItem read the core cache,
     * so the passed list does not decide what is shown.
     */
    public FilmInfoCarrouselAdapter(GenericActivity activity, Context context, int ressource, ArrayList<FilmInfo> films){
        super(context, ressource, films);
        imageLoader = WednesdayReceiver.getImageLoader();
        this.activity = activity;
        mShareInterface = this;
      
        mContext = context;
    }
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
    /**
     * Set this before pages are clicked; addListener routes the block clicks through onClick to
     * this listener.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
    
    /**
     * Calls getTag on convertView, so it expects a non-null recycled view; the first time a view
     * is seen its subviews are looked up once and kept in a holder tag, later binds reuse that
     * holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView.getTag() == null){
            holder = new FilmHolder();

            //Init des vues du layout
            holder.ivFilmAvantPremiere = (BlockingImageView)convertView.findViewById(R.id.film_details_cover_image_avantpremiere);
            holder.ivFilmImage= (BlockingImageView)convertView.findViewById(R.id.film_details_cover_image);

            holder.ivFilmCsa=(TextView)convertView.findViewById(R.id.film_details_csa);
            holder.ivFilmImageBackground= (BlockingImageView)convertView.findViewById(R.id.film_details_cover_image_background);

            holder.tvFilmTitle= (TextView)convertView.findViewById(R.id.film_details_title);
            holder.tvFilmLength= (TextView)convertView.findViewById(R.id.film_details_length);
            holder.tvFilmGenre= (TextView)convertView.findViewById(R.id.film_details_genre);
            holder.tvFilmNationality= (TextView)convertView.findViewById(R.id.film_details_nationalite);

            holder.tvFilmDateDeSotieTitle= (TextView)convertView.findViewById(R.id.film_details_sortie);
            holder.tvFilmDateDeSotie= (TextView)convertView.findViewById(R.id.film_details_sortie_value);

            holder.tvFilmDirector= (TextView)convertView.findViewById(R.id.film_details_director_value);
            holder.tvFilmStarring= (TextView)convertView.findViewById(R.id.film_details_starring_value);
            holder.rlFilmStarringShowAll= (RelativeLayout)convertView.findViewById(R.id.film_details_starring_show_all);
            holder.ivStarringShowAllArrow = (ImageView) convertView.findViewById(R.id.film_details_starring_show_all_arrow);

            holder.tvFilmDirectorTitle= (TextView)convertView.findViewById(R.id.film_details_director);
            holder.tvFilmStarringTitle= (TextView)convertView.findViewById(R.id.film_details_starring);

            holder.rlFilmSalles = (RelativeLayout)convertView.findViewById(R.id.film_details_salle_layout);
            holder.rlFilmSallesAlone = (RelativeLayout)convertView.findViewById(R.id.film_details_salle_alone_layout);

          
           
            holder.tvFilmCritique= (TextView)convertView.findViewById(R.id.film_details_critique);

            holder.rbFilmCritique= (RatingBar)convertView.findViewById(R.id.film_detail_critique_rating_bar);
            holder.rlFilmCritique= (RelativeLayout)convertView.findViewById(R.id.film_details_critique_layout);
           
            holder.tvFilmUser= (TextSwitcher)convertView.findViewById(R.id.film_details_user);
            
            holder.rbFilmUser= (RatingBar)convertView.findViewById(R.id.film_detail_user_rating_bar);

            holder.rlFilmUser = (RelativeLayout)convertView.findViewById(R.id.film_details_user_layout);
            
            holder.tvFilmSpectators= (TextView)convertView.findViewById(R.id.film_details_spectators);

            holder.rbFilmSpectators= (RatingBar)convertView.findViewById(R.id.film_detail_spectators_rating_bar);
            
            holder.rlFilmSpectators= (RelativeLayout)convertView.findViewById(R.id.film_details_spectators_layout);
            
            
            holder.btFilmShare = (Button)convertView.findViewById(R.id.film_details_btn_share);
            
            holder.tvFilmPlot= (TextView)convertView.findViewById(R.id.film_details_plot_value);

            holder.ivFilmPhoto1= (ImageView)convertView.findViewById(R.id.film_details_photos_thumbs1);
            holder.ivFilmPhoto2= (ImageView)convertView.findViewById(R.id.film_details_photos_thumbs2);
            holder.ivFilmPhoto3= (ImageView)convertView.findViewById(R.id.film_details_photos_thumbs3);

            holder.tvFilmNbPhoto= (TextView)convertView.findViewById(R.id.film_details_nb_photo);

            holder.llFilmGallery = (LinearLayout)convertView.findViewById(R.id.film_details_photos_layout);


            // Storing the holder as the tag is what lets later binds of this view skip every
            // findViewById call.
            convertView.setTag(holder);
        }else{
            holder = (FilmHolder) convertView.getTag();
        }


        //Remplissage des vues du layout avec les infos du film
        FilmInfo dataInfo = (FilmInfo) getItem(position);
        
 
        // When the cache has no film at this position, the view keeps whatever an earlier bind put
        // in it.
        if (dataInfo != null)   
            displayView(holder, dataInfo, position);

        return convertView;
    }


@Override
public int getCount() {
	// Count comes from the cache's current list, so changes to that list appear after
	// notifyDataSetChanged.
	return WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoList().size();
}

@Override
public Object getItem(int position) {
	// Looks up the film by position in the same cache list that getCount measures.
	return WednesdayCore.instance(mContext).Cache().getCurrentFilmInfoListAt(position);
}

    /**
     * Binds one film into the holder in a fixed order: animations first, the layout listener
     * before the cast text is set, then the base fields, ratings, gallery, poster, cinema blocks
     * and click listeners.
     */
    private void displayView(FilmHolder holderV, FilmInfo dataInfo, int position) {
    	// Snapshot of the network state used when fillUserMovieRating decides whether rating is
    	// allowed.
    	bIsOnLine = WednesdayReceiver.isOnline();
    	// Stays false in this method, so the cinema block choice below depends only on whether
    	// critiques are hidden.
    	boolean isAvisHidden = false;
    	holder = holderV;
    	// The switcher animations must exist before setText runs on it in refreshUserNote; the
    	// setCurrentText calls in fillUserMovieRating change the text without animating.
    	prepareTextSwitcher();
    	

    	// Registered before the text is filled so onGlobalLayout runs after the cast text is laid
    	// out and its line count is known; the listener removes itself when it fires.
    	ViewTreeObserver vto = holder.tvFilmStarring.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        
       
        // Fills the holder's basic film fields, passing the current time in milliseconds.
        holder.fillFilmInfo(mContext, dataInfo, this, Calendar.getInstance().getTimeInMillis(), null);
        // Captures this page's holder and full cast text, so the arrow click acts on this page
        // even after the shared holder field has moved to another one.
        final FilmHolder boundHolder = holder;
        final String boundStarringText = String.valueOf(holder.tvFilmStarring.getText());
        
        holder.ivStarringShowAllArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder = boundHolder;
                fullStarringText = boundStarringText;
                // Example: if the view still shows the full text "A, B, C, D", it equals the
                // captured text and the block collapses; if it shows a trimmed "A, B..." the
                // strings differ and the block expands.
                isExpanded = boundStarringText.equals(String.valueOf(holder.tvFilmStarring.getText()));
                if (isExpanded) {
                    // The trimmed text is recomputed from the current layout right before
                    // collapsing, since collapse shows trimmedStarringText.
                    computeTrimmedText();
                    collapse();
                } else {
                    expand();
                }
            }
        });

        //Affichage des notes des critiques de presse
        boolean isCritiqueHidden = false;
        // Example: 3 press critiques show the block with a label formatted with 3 and the bar set
        // to their average; with 0 the block is hidden and counts as hidden for the cinema block
        // choice.
        if (dataInfo.getNbCritPresse() > 0) {
            holder.rlFilmCritique.setVisibility(View.VISIBLE);
            holder.tvFilmCritique.setText(String.format(mContext.getResources().getString(R.string.film_info_presse), dataInfo.getNbCritPresse()));
            holder.rbFilmCritique.setRating((float) dataInfo.getNoteMoyenneCritPresse());
            
            // Keeps touches from changing the displayed average.
            holder.rbFilmCritique.setClickable(false);
        
        }
        else {
        	isCritiqueHidden = true;
            holder.rlFilmCritique.setVisibility(View.GONE);
        }
 
        // GESTION DE LA VISIBILITE DU BOUTON D'ACCES AUX NOTES SPECTATEURS
        holder.rlFilmSpectators.setClickable(false);
        // Shows the spectator block only when there is at least one vote.
        fillMovieRating(dataInfo.getNbCinedayNotes(), (float) dataInfo.getCinedayNote());
 
        // A new share manager is built on each click; the texts it shares come from getTweet and
        // getFacebookSharingInfo, which look up the film of the current tab.
        holder.btFilmShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pView) {
                ShareManager shareManager = new ShareManager(mContext, activity, mShareInterface);
                shareManager.displaySharePopup();
            }
        });
    
        //Affichage de la note de l'utilisateur
        fillUserMovieRating(dataInfo);

       
        // The return value is not used here; rating blocks can later be refreshed from extra film
        // data through refreshFilmExtra.
        WednesdayCore.instance(mContext).getFilmExtra(dataInfo.getExternalId());
        

        
        holder.tvFilmPlot.setText( dataInfo.getTextDesc());
      
        //Affichage des miniatures de photos
        ArrayList<PhotoInfo> arrayPhoto = dataInfo.getPhotoGallery();
       
        // The gallery block is shown only for a non-null, non-empty photo list.
        if ((arrayPhoto != null) && (arrayPhoto.size() > 0)){

            holder.llFilmGallery.setVisibility(View.VISIBLE);

            //On affiche le nombres de photos...
            holder.tvFilmNbPhoto.setText(String.format(mContext.getResources().getString(R.string.film_info_photos), arrayPhoto.size()));

            // Fills up to three preview slots; the switch maps preview index 1, 2 and 3 to the
            // matching thumbnail view.
            for (int i = 1; i <= 3; i++) {
                PhotoInfo tempPhotoGal = dataInfo.getPhotoGalleryPreview(i);
                ImageView ivTemp = null;
                switch (i) {
                    case 1:
                        ivTemp = holder.ivFilmPhoto1;
                        break;
                    case 2:
                        ivTemp = holder.ivFilmPhoto2;
                        break;
                    case 3:
                        ivTemp = holder.ivFilmPhoto3;
                        break;
                }
                // A missing preview hides its thumbnail, so a film with two previews shows only
                // the first two slots.
                if (tempPhotoGal != null) {
                    ivTemp.setVisibility(View.VISIBLE);
                    // Uses the cached bitmap first, then starts a load that mCallback stores on
                    // the PhotoInfo, and shows the empty poster image when there is no path.
                    if (tempPhotoGal.getBitmap() != null) {
                        ivTemp.setImageBitmap(tempPhotoGal.getBitmap());
                    } else {
                        if (tempPhotoGal.getPath() != null) {
                            SimpleImageLoader.CallbackParam callBackT = imageLoader.new CallbackParam(mCallback, tempPhotoGal);
                            imageLoader.loadImage(tempPhotoGal.getPath(), ivTemp, -1, null, true, callBackT);
                        }else {
                            ivTemp.setImageResource (R.drawable.affiche_vide);
                        }
                    }
                }else{
                    ivTemp.setVisibility(View.GONE);
                }
            }

        } else {

            // The holder is reused across films, so the thumbnails are cleared to stop an earlier
            // film's pictures staying in the hidden gallery.
            holder.llFilmGallery.setVisibility(View.GONE);
            //Pour eviter les erreurs d'affichages si le hasard a bien fait les choses
            holder.ivFilmPhoto1.setImageBitmap(null);
            holder.ivFilmPhoto2.setImageBitmap(null);
            holder.ivFilmPhoto3.setImageBitmap(null);
        }


        //gestion de l'affichage de la jaquette du film
        if (dataInfo.getPhoto() != null) {

            // Same order as the thumbnails: cached bitmap, then a remote load whose handler caches
            // the bitmap on the film, then the empty poster image.
            holder.ivFilmImage.setImageBitmap(dataInfo.getPhoto());
        } else if ( dataInfo.hasPicture() ) {
            SimpleImageLoader.CallbackParam callBackImage = WednesdayReceiver.getImageLoader().new CallbackParam(mCallbackFilmAffiche, dataInfo);
            WednesdayReceiver.getImageLoader().loadImage(dataInfo.generatePhotoUrl(), holder.ivFilmImage, -1, null, true, callBackImage);

        } else {
            holder.ivFilmImage.setImageResource(R.drawable.affiche_vide);
        }

        // With critiques hidden, the standalone cinema block replaces the combined one.
        if (isCritiqueHidden && isAvisHidden) {
            holder.rlFilmSalles.setVisibility(View.GONE);
            holder.rlFilmSallesAlone.setVisibility(View.VISIBLE);

        } else {
            holder.rlFilmSalles.setVisibility(View.VISIBLE);
            holder.rlFilmSallesAlone.setVisibility(View.GONE);
        }

       
        // Listeners are set again on each bind since the holder's views are shared with other
        // films.
        addListener(holder);
    }
        
/**
 * Builds the sharing data for the film of the current tab: title formatted with its name, caption
 * and link from resources, and its poster address or a fixed default image when it has no picture;
 * it uses the film without a null check, so a film must be on the current tab.
 */
@Override
public FacebookSharingInfo getFacebookSharingInfo()
{
    FacebookSharingInfo lRet = new FacebookSharingInfo();
    FilmInfo lFilm = getCurrentDisplayedFilm();
    lRet.mTitle = String.format(mContext.getResources().getString(R.string.film_info_share_facebook_title), lFilm.getNom());
    lRet.mHomeLink = mContext.getResources().getString(R.string.film_info_share_facebook_caption);
    lRet.mUrl = mContext.getResources().getString(R.string.share_cineday_link);

    if(lFilm.hasPicture()) 
        lRet.mImgUrl = lFilm.generatePhotoUrl();
    else
        lRet.mImgUrl = "http://static.example/img/defaut_FB.png";

    return lRet;
}

/**
 * Formats the tweet from a resource template, the current tab's film name and the share link.
 */
@Override
public String getTweet()
{
    return CinedayTools.formatTweetText(mContext.getResources().getString(R.string.twitter_tweet_film_text), getCurrentDisplayedFilm().getNom(), mContext.getResources().getString(R.string.share_cineday_link)); 
}


/**
 * Shows the waiting popup before the rating request; it stays open until closeWaitingPopUp or
 * closeWaitingPopUpAndToast is called, except when no film is found, where it is closed at once
 * with a failure toast.
 */
private void sendUserNote(double pUserNote) {
    popUp = new PopUpWaiting(mContext);
    popUp.setUp(mContext.getResources().getString(R.string.film_info_note_this_film_popup), mContext.getResources().getString(R.string.film_info_note_waiting), true);
    popUp.show();
    //Appel du service de notation du film
    FilmInfo film = getCurrentDisplayedFilm();
    if (film != null) {
        WednesdayCore.instance(mContext).noteFilm(String.valueOf(film.getExternalId()), pUserNote);
    }else {
        closeWaitingPopUpAndToast(mContext.getResources().getString(R.string.film_info_action_note_ko));

    }
}


/**
 * Sends all four block clicks to onClick, which forwards them to the external listener.
 */
private void addListener(FilmHolder holder) {
    holder.rlFilmSallesAlone.setOnClickListener(this);
    holder.rlFilmSalles.setOnClickListener(this);
    holder.rlFilmCritique.setOnClickListener(this);
    holder.llFilmGallery.setOnClickListener(this);
}


/**
 * Forwards only when a listener has been set.
 */
@Override
public void onClick (View v) {
    if (onClickListener != null) {
        onClickListener.onClick(v);
    }
}

/**
 * Tab code 1 gives the last film of the film pile, 2 the cinema pile and 4 the search pile; any
 * other code, including 3, gives null.
 */
private FilmInfo getCurrentDisplayedFilm() {
 // Film affiché selon l'onglet courant
    FilmInfo currentFilm = null;
    switch(WednesdayCore.instance(mContext).Cache().getCurrentDisplayedFilmTab()) {
        case 1: 
            currentFilm = WednesdayCore.instance(mContext).Cache().getLastFilmFilmInfoPile();
            break;
        case 2:
            currentFilm = WednesdayCore.instance(mContext).Cache().getLastCinemaFilmInfoPile();
            break;
        case 4:
            currentFilm = WednesdayCore.instance(mContext).Cache().getLastSearchFilmInfoPile();
            break;
            
    };
    return currentFilm;
}


/**
 * Example: 12 votes with an average of 3.5 show the block, a label formatted with 12 and a bar at
 * 3.5; 0 or fewer votes hide it.
 */
private void fillMovieRating(int pNbVotes, float pNoteMoyenne) {
	if (pNbVotes > 0 ) {
	    holder.rlFilmSpectators.setVisibility(View.VISIBLE);
	    holder.tvFilmSpectators.setText(String.format(mContext.getResources().getString(R.string.film_info_spectators), pNbVotes));
	    holder.rbFilmSpectators.setRating(pNoteMoyenne);
	} else {
	    
		holder.rlFilmSpectators.setVisibility(View.GONE);
	}
}
/**
 * An already rated film shows the user's note and locks the row; otherwise the row is enabled only
 * under the online and service checks, and a prompt text is shown with the user bar hidden.
 */
private void fillUserMovieRating(FilmInfo dataInfo) {
    if (dataInfo.isAlreadyNoted()) {
        // gestion de l'affichage pour le cas où le film a déjà été noté par l'utilisateur
    	holder.rlFilmUser.setClickable(false);
    	holder.tvFilmUser.setCurrentText(mContext.getString(R.string.film_info_user_note));
    	holder.rbFilmUser.setVisibility(View.VISIBLE);
    	holder.rbFilmUser.setRating((float)dataInfo.getUserNote());
        
    } else {
        //Gestion de l'affichage pour le cas où le film n'a pas encore été noté par l'utilisateur
        //On vérifie que l'utilisateur est autorisé à utiliser le service
    
        if ( bIsOnLine && (WednesdayReceiver.getErableInfo() != null) && ( (WednesdayReceiver.getErableInfo()==null) || (WednesdayReceiver.getErableInfo().isAllowedToUseService()) ) ) {
            // Reached only when online and the receiver's service info is present and allows use;
            // the row then opens the rating popup.
            holder.rlFilmUser.setEnabled(true);
            holder.rlFilmUser.setClickable(true);
            holder.rlFilmUser.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    //Popup de notation, récupération de la note de l'utilisateur via "pUserRating"
                    PopupTools.getInstance().popupRating(7, mContext, new RatingPopupDialogInterface() {
                        // Only the left button sends the note, after logging a stats event; any
                        // other button closes the popup without sending.
                        public void onPopupButtonClick(final int pRequestCode, View pPopUpButton, float pUserRating) {
                          if (pPopUpButton.getId() == RatingPopupDialogInterface.POPUP_BUTTON_LEFT) {
                            GstatUtils.sendEvent(mContext, "/films/fiches/noterfilm");
                            // Envoi de la note saisie par l'utilisateur
                            sendUserNote((double) pUserRating);
                          }
                        }
                      }, mContext.getResources().getString(R.string.film_info_note_this_film_popup),null,5,1.0f,1.0f,1.0f,mContext.getResources().getString(R.string.popup_quitter_ok),mContext.getResources().getString(R.string.popup_quitter_cancel));     
                }
            });
        } else {
            // Disabling and removing the listener keeps a recycled row from still opening the
            // popup for an earlier film.
            holder.rlFilmUser.setEnabled(false);
            holder.rlFilmUser.setClickable(false);
            holder.rlFilmUser.setOnClickListener(null);
        }
        // With no ratings yet the prompt asks for the first note; otherwise it asks for a note.
        if(dataInfo.getNbCinedayNotes() == 0){
            holder.tvFilmUser.setCurrentText(mContext.getString(R.string.film_info_first_note_this_film));
        } else {
            holder.tvFilmUser.setCurrentText(mContext.getString(R.string.film_info_note_this_film));
        }
        // The user bar stays hidden until the film has a user note.
        holder.rbFilmUser.setVisibility(View.GONE);
    }
}
/**
 * Reapplies both rating blocks from a fresher FilmInfo to the current holder, using the same rules
 * as the first bind.
 */
public void refreshFilmExtra(FilmInfo filmExtras) {
    fillMovieRating(filmExtras.getNbCinedayNotes(), (float)filmExtras.getCinedayNote());
    fillUserMovieRating(filmExtras);
}
/**
 * Writes the rating result into the current tab's film so later binds show it as rated, updates
 * the views with optional animations, locks the rating row and rebinds through
 * notifyDataSetChanged.
 */
public void refreshRatingLayoutWithUserNote(FilmUserNote pFilmMovieUserNote, boolean pbAnimateRatingBar) {
	FilmInfo film = getCurrentDisplayedFilm();
    film.setCinedayNote( pFilmMovieUserNote.getAverage() ) ;
    film.setUserNote( pFilmMovieUserNote.getUserRating() );
    film.setAlreadyNoted(true);
    film.setNbCinedayNotes(pFilmMovieUserNote.getNumberOfRatings()) ;

    refreshUserNote(pFilmMovieUserNote, pbAnimateRatingBar);
    refreshSpectatorsNote(pFilmMovieUserNote, pbAnimateRatingBar);


    // Bloquer l'accès à la notation tout de suite
    holder.rlFilmUser.setClickable(false);


    // Mise à jour de l'adaptateur
    notifyDataSetChanged();

}
/**
 * A user rating of -1 means no rating, so nothing changes; otherwise setText swaps the label with
 * the switcher's fade animations before the bar is shown.
 */
private void refreshUserNote(FilmUserNote pFilmMovieUserNote, boolean pbAnimateRatingBar) {
    if (pFilmMovieUserNote != null && pFilmMovieUserNote.getUserRating()!=-1) {
        String userNote = mContext.getResources().getString(R.string.film_info_user_note);
    	holder.tvFilmUser.setText(userNote);
    	holder.rbFilmUser.setRating ((float)pFilmMovieUserNote.getUserRating());
    	holder.rbFilmUser.setVisibility(View.VISIBLE);
        // Lancement de l'animation du rating bar
        if (pbAnimateRatingBar) {
        	// A new animation is built each time, sliding the bar in from one width to its right
        	// while fading in.
        	holder.rbFilmUser.startAnimation(getRatingBarAnimation());
        }
    }

    
}
/**
 * A count or average of -1 leaves the spectator block unchanged; otherwise the values are set, and
 * the block fades in only if it was not already visible and animation is requested.
 */
private void refreshSpectatorsNote(FilmUserNote pFilmMovieUserNote, boolean pbAnimateRatingBar) {
    if (pFilmMovieUserNote != null && pFilmMovieUserNote.getNumberOfRatings() != -1 && pFilmMovieUserNote.getAverage() != -1) {
        AnimationSet set = new AnimationSet(true);
        Animation animAlpha = new AlphaAnimation (0, 1);
        animAlpha.setDuration(duration);
        set.addAnimation(animAlpha);
    	
    	holder.rbFilmSpectators.setRating ((float)pFilmMovieUserNote.getAverage());
        holder.tvFilmSpectators.setText(String.format(mContext.getResources().getString(R.string.film_info_spectators), pFilmMovieUserNote.getNumberOfRatings()));
        // Animation seulement si le bloc des notes spectateurs n'était pas encore affiché
        if (holder.rlFilmSpectators.getVisibility() != View.VISIBLE) {
        	// Making the block visible here also keeps a second refresh from replaying the fade.
        	holder.rlFilmSpectators.setVisibility(View.VISIBLE);
        	
            if (pbAnimateRatingBar) {
            	holder.rlFilmSpectators.startAnimation(set);
            }
        }
    }
}

/**
 * Dismisses only the latest popup created by sendUserNote; before any rating request it does
 * nothing.
 */
public void closeWaitingPopUp() {
    if (popUp != null) {
        popUp.dismiss();
    }
}

/**
 * Closes the waiting popup, then reports the message as a short toast.
 */
public void closeWaitingPopUpAndToast(final String pMessage) {
    closeWaitingPopUp();
    activity.showCinedayToast(pMessage, Toast.LENGTH_SHORT);
}

/**
 * The flag changes only once a holder is bound; displayView overwrites it on each bind, so it
 * counts for rating refreshes made before the next bind.
 */
public void activateVote(boolean pbIsOnLine) {
    
    if (holder != null && holder.rlFilmUser != null) {
    	bIsOnLine = pbIsOnLine;
    }
}

/**
 * Sets a 500 ms fade-in for the incoming label and a 500 ms fade-out for the outgoing one.
 */
private void prepareTextSwitcher () {
    AnimationSet set = new AnimationSet(true);
    AnimationSet set2 = new AnimationSet(true);
    
    Animation animAlpha = new AlphaAnimation (0, 1);
    animAlpha.setDuration (duration);
    set.addAnimation (animAlpha);
    
    Animation fadeOutAnimation = new AlphaAnimation(1, 0);
    fadeOutAnimation.setDuration (duration);
    set2.addAnimation (fadeOutAnimation);
 
    holder.tvFilmUser.setInAnimation(set);
    holder.tvFilmUser.setOutAnimation(set2);
    
}

/**
 * The duration set on the AnimationSet applies to both children, so the slide and the fade each
 * last 500 ms.
 */
public AnimationSet getRatingBarAnimation() {
    AnimationSet set2 = new AnimationSet(true);
    
    set2.setDuration (duration);
    
    Animation translate = new TranslateAnimation (Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    
   Animation animAlpha = new AlphaAnimation (0, 1);
   
   set2.addAnimation(animAlpha);
   set2.addAnimation(translate);
    
    return set2;
}

/**
 * A limit of 100 lines lets the full cast text show in practice.
 */
private void expand() {
    holder.ivStarringShowAllArrow.setImageResource(R.drawable.arrow_show_all_expanded_selector);
    holder.tvFilmStarring.setText(fullStarringText);
    holder.tvFilmStarring.setMaxLines(MAX_LINE_EXPANDED);
    isExpanded = true;
}

/**
 * Restores the two-line trimmed text and the collapsed arrow image.
 */
private void collapse() {
    holder.ivStarringShowAllArrow.setImageResource(R.drawable.arrow_show_all_selector);
    holder.tvFilmStarring.setText(trimmedStarringText);
    holder.tvFilmStarring.setMaxLines(MAX_LINE_COLLAPSED);
    isExpanded = false;
}

/**
 * Reads the laid-out cast text: empty text hides the toggle; text already ending in "..." is taken
 * as trimmed and left alone, so the full text is not replaced by its trimmed form; more than two
 * lines shows the toggle and collapses.
 */
public void onTextChanged() {
    String text = (String) holder.tvFilmStarring.getText();
    if (text == null || TextUtils.isEmpty(text)) {
        holder.rlFilmStarringShowAll.setVisibility(View.GONE);
        return;
    } else if (text.endsWith("...")) {
        return;
    }
    // Example: a cast text laid out on 4 lines is stored as the full text, then trimmed and
    // collapsed to 2 lines with the toggle shown.
    fullStarringText = text;
    if (holder.tvFilmStarring.getLineCount() > MAX_LINE_COLLAPSED) {
        if (this.holder.rlFilmStarringShowAll != null) this.holder.rlFilmStarringShowAll.setVisibility(View.VISIBLE);        
        computeTrimmedText();
        collapse();
    } else {
        if (this.holder.rlFilmStarringShowAll != null) this.holder.rlFilmStarringShowAll.setVisibility(View.GONE);
    }
}
/**
 * Needs a laid-out view with at least two lines, since it reads the end of line index 1 from
 * getLayout.
 */
private void computeTrimmedText() {
    // Texte coupé à la fin de la deuxième ligne, terminé par "..."
    int endIndexLine1 = holder.tvFilmStarring.getLayout().getLineEnd(1);
    // Example: if the second line ends at index 80, the first 77 characters are kept and "..." is
    // added, giving 80 characters that fit the two lines.
    trimmedStarringText = holder.tvFilmStarring.getText().subSequence(0, endIndexLine1-3) + "...";
 
}
/**
 * Removes itself before calling onTextChanged, so it runs once per registration in displayView
 * even though collapse changes the text and triggers another layout.
 */
@Override
public void onGlobalLayout() {
    ViewTreeObserver obs = holder.tvFilmStarring.getViewTreeObserver();
    obs.removeGlobalOnLayoutListener(this);
    onTextChanged();
}

}
