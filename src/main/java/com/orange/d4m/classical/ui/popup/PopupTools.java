package com.orange.d4m.classical.ui.popup;

import android.content.Context;
import android.widget.ListAdapter;

import com.orange.d4m.classical.R;

/**
 * Stateless facade that builds and shows PopUp and PopUpRating dialogs. Every overload funnels
 * into one of the three setUp paths (Popup, ErrorPopup or InfoPopup style), so a change to a
 * default value there applies to every caller of that family.
 */
public class PopupTools {
	/** Popup tools instance */
	private volatile static PopupTools instance = null;

	/* Constructor */
	private PopupTools() {
		super();
	}

	/**
	 * Get the popup tools instance
	 * @return the instance
	 */
	public final static PopupTools getInstance() {
		// Double-checked locking: the volatile field makes the first unsynchronized read safe to
		// trust, and the second check inside the lock stops two threads that both saw null from
		// each creating an instance.
		if (instance == null) {
			synchronized (PopupTools.class) {
				if (instance == null) {
					instance = new PopupTools();
				}
			}
		}
		return instance;
	}
	
	/** 
	 * Display an help popup
	 * @param context Screen context
	 * @param titre Popup title
	 * @param message popup Message
	 */
	public void popupHelp(Context context, String titre, String message){
		// PopupHelp is shown directly without a try/catch, so unlike popup, popupError and
		// popupInfo, a failure while showing it reaches the caller.
		PopupHelp popupHelp = new PopupHelp(context, titre, message);
		popupHelp.show();
	}
	
	/**
	 * Display a popup.
	 * 
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param adapter
	 *            the list adapter for populating the list
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 * @param cancelable
	 *            is the popup cancelable when pressing the back button
	 */
	public void popup(int id, Context context, PopupDialogInterface listener, String title, String message,
			ListAdapter adapter, String ok, String cancel, boolean cancelable) {
		// Any exception from building or showing the dialog is printed and swallowed, so callers
		// get no signal that nothing appeared. A context whose window is no longer valid ends up
		// here.
		try {
			PopUp pop = new PopUp(context, R.style.Popup);
			// The public form always passes null itemInfo and shows the cancel button. Only the
			// private overload lets those two vary.
			pop.setUp(id, listener, title, message, adapter, ok, cancel, cancelable, null, true);
			pop.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display a popup.
	 * 
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param adapter
	 *            the list adapter for populating the list
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 * @param cancelable
	 *            is the popup cancelable when pressing the back button
	 * @param itemInfo
	 *            item info to return
	 * @param bShowCancelButton
	 * 			  whether to show or hide the cancel button
	 */
	private void popup(int id, Context context, PopupDialogInterface listener, String title, String message,
			ListAdapter adapter, String ok, String cancel, boolean cancelable, Object itemInfo, boolean bShowCancelButton) {
		try {
			PopUp pop = new PopUp(context, R.style.Popup);
			pop.setUp(id, listener, title, message, adapter,ok, cancel, cancelable, itemInfo, bShowCancelButton);
			pop.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display a popup.
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context the screen context
	 * @param listener the listener to manage popup button touch
	 * @param title the title resource identifier (-1 to hide)
	 * @param message the message resource identifier (-1 to hide)
	 * @param ok the ok button label resource identifier (-1 to hide)
	 * @param cancel the cancel button label resource identifier (-1 to hide)
	 */
	public void popup(int id, Context context, PopupDialogInterface listener,
			int title, int message, int ok, int cancel) {
		// The value -1 marks a part to hide: it stays null and is passed on as such, so no
		// resource lookup is attempted for it. Any other value must be a valid string resource, or
		// getString throws before the try block in the target method can catch it.
		String _title = null;
		String _message = null;
		String _ok = null;
		String _cancel = null;
		if (title != -1) {
			_title = context.getString(title);
		}
		if (message != -1) {
			_message = context.getString(message);
		}
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		// The int-resource form offers no adapter and no cancelable flag: the popup always shows
		// no list and can always be dismissed with back.
		popup(id, context, listener, _title, _message, null, _ok, _cancel, true, null, true);
	}
	
	/**
	 * Display a popup.
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context the screen context
	 * @param listener the listener to manage popup button touch
	 * @param title the title (null to hide)
	 * @param message the message (null to hide)
	 * @param ok the ok button label (null to hide)
	 * @param cancel the cancel button label (null to hide)
	 * @param itemInfo
	 *            item info to return
	 */
	public void popup(int id, Context context, PopupDialogInterface listener, String title, String message, String ok, String cancel, Object itemInfo) {
		// Same defaults as the resource form (no list, cancelable), but the itemInfo is carried
		// through to the listener callback.
		popup(id, context, listener, title, message, null, ok, cancel, true, itemInfo, true);
	}
	
	/**
	 * Button labels come from resources (-1 to hide), while title and message are passed through
	 * as strings, so a null title or message is forwarded unchanged.
	 */
	public void popup(int id, Context context, PopupDialogInterface listener,
			String title, String message, int ok, int cancel) {
		String _ok = null;
		String _cancel = null;
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		popup(id, context, listener, title, message, null, _ok, _cancel, true, null, true);
	}
	
	public void popup(int id, Context context, PopupDialogInterface listener,
			String title, String message, String ok, String cancel) {
		// Delegates to the public 9-argument form, which fixes itemInfo to null and shows the
		// cancel button.
		popup(id, context, listener, title, message, null, ok, cancel, true);
	}
	
	public void popupListView(int id, Context context, PopupDialogInterface listener,
		String title,ListAdapter adapter) {
		// A list-only popup: no message and both button labels null.
		popup(id, context, listener, title, null,adapter,null, null, true);
	}
	
	public void popupListView(int id, Context context, PopupDialogInterface listener,
		String title,ListAdapter adapter, Object itemInfo) {
		popup(id, context, listener, title, null,adapter,null, null, true, itemInfo, true);
	}
	
	public void popupListView(int id, Context context, PopupDialogInterface listener,
		String title,ListAdapter adapter, Object itemInfo, boolean bShowCancelButton) {
		// The cancel label is always the library's d4m_cancel string here. Whether it actually
		// appears is decided by bShowCancelButton, not by a null label as in the other overloads.
		popup(id, context, listener, title, null,adapter,null, context.getString(R.string.d4m_cancel), true, itemInfo, bShowCancelButton);
	}
	
	public void popupListView(int id, Context context, PopupDialogInterface listener,
		String title,ListAdapter adapter,String ok,String cancel) {
		// The list popup form whose button labels are given as strings (null to hide); the message
		// is always null.
		popup(id, context, listener, title, null,adapter,ok, cancel, true);
	}
	
	/**
	 * The error-styled counterpart of the int-resource popup. Each -1 argument is skipped and left
	 * null, and the others are resolved through the context.
	 */
	public void popupError(int id, Context context, PopupDialogInterface listener,
			int title, int message, int ok, int cancel) {
		String _title = null;
		String _message = null;
		String _ok = null;
		String _cancel = null;
		if (title != -1) {
			_title = context.getString(title);
		}
		if (message != -1) {
			_message = context.getString(message);
		}
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		// Always cancelable and never shows a list. Any failure while displaying is swallowed by
		// the 9-argument popupError.
		popupError(id, context, listener, _title, _message, null, _ok, _cancel, true);
	}
	
	/**
	 * Display an error popup
	 * 
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title
	 * @param message
	 *            the error message
	 * @param adapter
	 *            the list adapter for populating the list
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 * @param cancelable
	 *            is the popup cancelable when pressing the back button
	 */
	public void popupError(int id, Context context, PopupDialogInterface listener, String title, String message, ListAdapter adapter, String ok, String cancel, boolean cancelable) {
		try {
			// Only the style resource tells the error, info and plain families apart; the setUp
			// arguments are the same.
			PopUp pop = new PopUp(context, R.style.ErrorPopup);
			pop.setUp(id, listener, title, message, adapter, ok, cancel, cancelable, null, true);
			pop.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display an error popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context the screen context
	 * @param title the title resource identifier (-1 to hide)
	 * @param message the error message
	 * @param ok the ok button label resource identifier (-1 to hide)
	 */
	public void popupError(int id, Context context, int title, String message, int ok) {
		String _title = null;
		String _ok = null;
		if (title != -1) {
			_title = context.getString(title);
		}
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		// No listener is passed, so button presses reach no callback, and the cancel label is
		// always null.
		popupError(id, context, null, _title, message, null, _ok, null, true);
	}

	/**
	 * Display an error popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context the screen context
	 * @param title the title resource identifier (-1 to hide)
	 * @param message the error message resource identifier (-1 to hide)
	 * @param ok the ok button label resource identifier (-1 to hide)
	 */
	public void popupError(int id, Context context, int title, int message, int ok) {
		// Fixes cancel to -1, so the error popup shows only the ok button, and the null listener
		// means no callback.
		popupError(id, context, null, title, message, ok, -1);
	}

	/**
	 * Display an error popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context the screen context
	 * @param listner the listener to manage popup button touch
	 * @param title the title resource identifier (-1 to hide)
	 * @param message the error message resource identifier (-1 to hide)
	 * @param ok the ok button label resource identifier (-1 to hide)
	 */
	public void popupError(int id, Context context, PopupDialogInterface listner, int title, int message, int ok) {
		// Same as above but with a listener, so presses of the single ok button are still
		// reported.
		popupError(id, context, listner, title, message, ok, -1);
	}

	/**
	 * Close a popup
	 * 
	 * @param pop the popup
	 */
	public void closePopup(PopUp pop) {
		// A null popup is ignored. A failure during dismiss is printed and swallowed, for example
		// when the hosting window has already gone.
		if (pop != null) {
			try {
				pop.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Display an information popup
	 * 
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param adapter
	 *            the list adapter for populating the list
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 * @param cancelable
	 *            is the popup cancelable when pressing the back button
	 */
	public void popupInfo(int id, Context context, PopupDialogInterface listener, String title, String message, ListAdapter adapter, String ok, String cancel, boolean cancelable) {
		try {
			// The info family uses the InfoPopup style and otherwise follows the same setUp path
			// as popup.
			PopUp pop = new PopUp(context, R.style.InfoPopup);
			pop.setUp(id, listener, title, message, adapter, ok, cancel, cancelable, null, true);
			pop.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display an information popup
	 * 
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param adapter
	 *            the list adapter for populating the list
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 * @param cancelable
	 *            is the popup cancelable when pressing the back button
	 * @param itemInfo
	 *            object that will be passed to onPopupButtonClick(int,int,View)
	 */
	private void popupInfo(int id, Context context, PopupDialogInterface listener, String title, String message, ListAdapter adapter, String ok, String cancel, boolean cancelable, Object itemInfo) {
		try {
			PopUp pop = new PopUp(context, R.style.InfoPopup);
			// Unlike the public info form, this one forwards itemInfo; the cancel button is still
			// always shown.
			pop.setUp(id, listener, title, message, adapter, ok, cancel, cancelable, itemInfo, true);
			pop.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Display an information popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 */
	public void popupInfo(int id, Context context, PopupDialogInterface listener,String title, String message, String ok, String cancel) {
		// Goes through the public 9-argument form, so itemInfo ends up null.
		popupInfo(id, context, listener, title, message,null, ok, cancel, true);
	}
	
	public void popupInfo(int id, Context context, PopupDialogInterface listener,String title, String message, int ok, int cancel) {
		String _ok = null;
		String _cancel = null;
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		// Uses the private form with null itemInfo; the result is the same as with the public
		// form.
		popupInfo(id, context, listener, title, message,null, _ok, _cancel, true, null);
	}
	
	public void popupInfo(int id, Context context, PopupDialogInterface listener,int title, int message, int ok, int cancel) {
		String _ok = null;
		String _cancel = null;
		String _title = null;
		String _message = null;
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		if (title != -1) {
			_title = context.getString(title);
		}
		if (message != -1) {
			_message = context.getString(message);
		}
		// Every -1 resource becomes a hidden (null) part, and the popup stays cancelable with no
		// list.
		popupInfo(id, context, listener, _title, _message,null, _ok, _cancel, true, null);
	}
	
	/**
	 * Display an rating popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title (null to hide)
	 * @param message
	 *            the rating message (null to hide)
	 * @param numStars
	 * 			  the number of stars
	 * @param stepSize
	 * 			  the rating's step size
	 * @param initRate
	 * 			  the rating's initial rate
	 * @param minRate
	 * 			  the rating's min rate allowed
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 * @param cancelable
	 *            is the popup cancelable when pressing the back button
	 */
	public void popupRating(int id, Context context, RatingPopupDialogInterface listener, String title, String message, int numStars, float stepSize, float initRate, float minRate, String ok, String cancel, boolean cancelable) {
		// Unlike the other families there is no try/catch here, so an exception while building or
		// showing the rating dialog reaches the caller. The InfoPopup style is reused for rating
		// dialogs.
		PopUpRating pop = new PopUpRating(context, R.style.InfoPopup);
		pop.setUp(id, listener, title, message, numStars, stepSize, initRate, minRate, ok, cancel, cancelable);
		pop.show();
	}
	
	/**
	 * Display an rating popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title (null to hide)
	 * @param message
	 *            the rating message (null to hide)
	 * @param numStars
	 * 			  the number of stars
	 * @param stepSize
	 * 			  the rating's step size
	 * @param initRate
	 * 			  the rating's initial rate
	 * @param minRate
	 * 			  the rating's min rate allowed
	 * @param ok
	 *            the ok button label (null to hide)
	 * @param cancel
	 *            the cancel button label (null to hide)
	 */
	public void popupRating(int id, Context context, RatingPopupDialogInterface listener, String title, String message, int numStars, float stepSize, float initRate, float minRate, String ok, String cancel) {
		// Defaults cancelable to true.
		popupRating(id, context, listener, title, message, numStars, stepSize, initRate, minRate, ok, cancel, true);
	}
	
	/**
	 * Display an rating popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title (null to hide)
	 * @param message
	 *            the rating message (null to hide)
	 * @param numStars
	 * 			  the number of stars
	 * @param stepSize
	 * 			  the rating's step size
	 * @param initRate
	 * 			  the rating's initial rate
	 * @param minRate
	 * 			  the rating's min rate allowed
	 * @param ok
	 *            the ok button label resource identifier (-1 to hide)
	 * @param cancel
	 *            the cancel button label resource identifier (-1 to hide)
	 */
	public void popupRating(int id, Context context, RatingPopupDialogInterface listener, String title, String message, int numStars, float stepSize, float initRate, float minRate, int ok, int cancel) {
		String _ok = null;
		String _cancel = null;
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		// Strings are resolved only for the buttons; title and message go through as given, and
		// the popup is always cancelable.
		popupRating(id, context, listener, title, message, numStars, stepSize, initRate, minRate, _ok, _cancel, true);
	}
	
	/**
	 * Display an rating popup
	 * @param id
	 *            the dialog identifier used to manage return to onPopupButtonClick(int,int,View)
	 * @param context
	 *            the screen context
	 * @param listener
	 *            the listener to manage popup button touch
	 * @param title
	 *            the title resource identifier (-1 to hide)
	 * @param message
	 *            the rating message resource identifier (-1 to hide)
	 * @param numStars
	 * 			  the number of stars
	 * @param stepSize
	 * 			  the rating's step size
	 * @param initRate
	 * 			  the rating's initial rate
	 * @param minRate
	 * 			  the rating's min rate allowed
	 * @param ok
	 *            the ok button label resource identifier (-1 to hide)
	 * @param cancel
	 *            the cancel button label resource identifier (-1 to hide)
	 */
	public void popupRating(int id, Context context, RatingPopupDialogInterface listener, int title, int message, int numStars, float stepSize, float initRate, float minRate, int ok, int cancel) {
		String _ok = null;
		String _cancel = null;
		String _title = null;
		String _message = null;
		if (ok != -1) {
			_ok = context.getString(ok);
		}
		if (cancel != -1) {
			_cancel = context.getString(cancel);
		}
		if (title != -1) {
			_title = context.getString(title);
		}
		if (message != -1) {
			_message = context.getString(message);
		}
		// Every -1 resource is left null to hide that part. numStars, stepSize, initRate and
		// minRate pass through unchecked.
		popupRating(id, context, listener, _title, _message, numStars, stepSize, initRate, minRate, _ok, _cancel, true);
	}

}
