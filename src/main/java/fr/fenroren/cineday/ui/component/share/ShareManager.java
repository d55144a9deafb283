/*
 * When the popup opens, reads the share content from the ShareInterface and builds the mail,
 * Facebook, Twitter and SMS payloads from it. It passes them to SocialNetworkManager with itself
 * as the listener. The library's callbacks come back here and become short toasts on the host
 * activity. Success shows a toast unless the share was handed to another app. A failed post or a
 * failed login shows the error toast.
 */
package fr.fenroren.cineday.ui.component.share;

import android.content.Context;
import android.widget.Toast;

import com.orange.d4m.socialnetwork.ISharingInfo;
import com.orange.d4m.socialnetwork.ISharingListener;
import com.orange.d4m.socialnetwork.SocialNetworkManager;
import com.orange.d4m.socialnetwork.facebook.FacebookSharingInfo;
import com.orange.d4m.socialnetwork.mail.MailSharingInfo;
import com.orange.d4m.socialnetwork.sms.SmsSharingInfo;
import com.orange.d4m.socialnetwork.twitter.TwitterSharingInfo;

import fr.fenroren.cineday.R;
import fr.fenroren.cineday.ui.GenericActivity;

/**
 * Affiche la popup de partage (mail, SMS, Facebook et Twitter) de la bibliothèque SocialNetworkManager avec le
 * contenu donné par le ShareInterface, et signale le résultat par un toast.
 * Les clés Facebook et Twitter sont posées au démarrage de l'application, pas ici.
 */
public class ShareManager implements ISharingListener {

	private Context mContext;
	/** Activité hôte : la popup et la connexion Facebook en ont besoin, les toasts passent par elle */
	private GenericActivity mActivity;
	private ShareInterface mShareInterface;

	public ShareManager(Context context, GenericActivity activity, ShareInterface shareInterface) {
		mContext = context;
		mActivity = activity;
		mShareInterface = shareInterface;
	}

	/**
	 * Le tweet est déjà complet (lien compris) : il est passé comme titre sans url, et sert de texte
	 * au mail (objet : le titre Facebook) et au SMS.
	 */
	public void displaySharePopup() {
		// Both values are read on every call, so any change the screen made since construction is
		// picked up.
		String tweet = mShareInterface.getTweet();
		FacebookSharingInfo facebookSharingInfo = mShareInterface.getFacebookSharingInfo();
		TwitterSharingInfo twitterSharingInfo = new TwitterSharingInfo(tweet, null, null);

		// mActivity hosts the dialog, while mContext only supplies the string resources. The same
		// resources serve the toasts below.
		SocialNetworkManager.getInstance().showShareDialog(mActivity,
				mContext.getResources().getString(R.string.share_title),
				new MailSharingInfo(facebookSharingInfo.mTitle, tweet),
				facebookSharingInfo,
				twitterSharingInfo,
				new SmsSharingInfo(tweet),
				this);
	}

	// ISharingListener ///////////////////////////////
	@Override
	public void onSuccess(ISharingInfo aISharingInfo) {
		// Un partage confié à une autre application (Twitter natif) n'est pas encore publié
		if (!aISharingInfo.isSharedThrowIntent()) {
			mActivity.showCinedayToast(mContext.getResources().getString(R.string.share_generic_success), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFail(ISharingInfo aISharingInfo) {
		// Every channel gets the same generic error toast; the failed ISharingInfo is not
		// inspected.
		mActivity.showCinedayToast(mContext.getResources().getString(R.string.share_generic_error), Toast.LENGTH_SHORT);
	}

	@Override
	public void onAuthentSuccess(ISharingInfo aISharingInfo) {
		// La publication suit la connexion
	}

	@Override
	public void onAuthentFail(ISharingInfo aISharingInfo) {
		// A failed login shows the same error as a failed post. The user is not told which step
		// failed.
		mActivity.showCinedayToast(mContext.getResources().getString(R.string.share_generic_error), Toast.LENGTH_SHORT);
	}

	@Override
	public void onLogout(ISharingInfo aISharingInfo) {
		// Rien
	}
	// Fin ISharingListener ///////////////////////////
}
