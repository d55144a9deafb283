package com.orange.appsplus.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.orange.appsplus.R;
import com.orange.appsplus.catalog.Appli;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageDisplayInterface;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.MemoryTools;
import com.orange.appsplus.util.NetworkTools;

import java.util.Iterator;

/**
 * Class used to produce all Content Views related to Application type.
 * It inflates a "appsplus_page_application.xml" Layout to generate its content.
 */
class PageApplication extends ScrollView implements View.OnClickListener, ImageDisplayInterface {

	/**
	 * Catalog entry shown by this page; a pre-built Appli, since the constructor casts the checked
	 * Element to it.
	 */
	private final Appli mItem;
	private final ElementSelectionListener mActionListener;
	private final ImagesLoaderManager mImageLoader;

	private int mNbPreviews = 0;

	/**
	 * Standard View constructor: build a PageApplication View from an Element whose
	 * resource type is "Application".
	 * Being a ScrollView, it also redefines onclick listener to run Application
	 * (if installed) or jump to Application download page.
	 * 
	 * @param pContext parent context
	 * @param pElement the element to display
	 * @param pBrowser browser object (usually parent Activity)
	 * @throws CatalogException
	 */
	public PageApplication(Context pContext, Element pElement,
			ElementSelectionListener pBrowser) throws CatalogException {
		// The layout is inflated before the argument checks, so a null or wrong-typed element
		// still costs an inflation before the exception.
		super(pContext);

		LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_application, this, true);

		if (pElement == null)
			throw new CatalogException("Class \"PageApplication\" constructor: bad parameters"); 
		// Only APPLICATION elements reach the cast below; any other type throws instead of failing
		// with a ClassCastException.
		if (pElement.getType() != Element.ElementTypes.APPLICATION)
			throw new CatalogException("Class \"PageApplication\" cannot display an element of type " + pElement.getType());


		mItem = (Appli)pElement;
		mImageLoader = new ImagesLoaderManager(pContext);

		// May be null: neither the constructor nor getPage checks it, and onClick dereferences it
		// only when an update link exists.
		mActionListener = pBrowser;

		addElements();
	}

	/**
	 * Class method: build a PageApplication view from an Element whose
	 * resource type is "Application".
	 * 
	 * @param pContext parent context
	 * @param pElement the element to display
	 * @param pBrowser browser object (usually parent Activity)
	 * @throws CatalogException
	 */
	public static PageApplication getPage(Context pContext, Element pElement,
			ElementSelectionListener pBrowser) throws CatalogException {


		// Unlike the constructor, this also rejects a null context, before super() would get it.
		if (pContext == null || pElement == null)
			throw new CatalogException("Class \"PageApplication\" constructor: bad parameters"); 
		if (pElement.getType() != Element.ElementTypes.APPLICATION)
			throw new CatalogException("Class \"PageApplication\" cannot display an element of type " + pElement.getType());

		return (new PageApplication(pContext, pElement, pBrowser));
	}

	private void addElements() {
		// Sets a listener to update/launch button
		String binaryPackageName = mItem.getPackageName();
		// Without a package name there is nothing to launch or install, so the whole button line
		// is hidden.
		if (!TextUtils.isEmpty(binaryPackageName)) {
			Button btnUpdate = (Button)findViewById(R.id.page_appli_btn_update);
			btnUpdate.setOnClickListener(this);
			// An installed package shows both Launch and an Update button; otherwise only Install,
			// followed by the price if one is set, e.g. "Install - 1.99".
			if (MemoryTools.isApplicationInstalled(getContext(), binaryPackageName)) {
				Button btnLaunch = (Button)findViewById(R.id.page_appli_btn_launch); 
				btnLaunch.setVisibility(View.VISIBLE);
				btnLaunch.setOnClickListener(this);
				btnUpdate.setText(R.string.appsplus_btn_update);
			} else {
				String btnUpdateString = getContext().getResources().getString(R.string.appsplus_btn_install);
				if (!TextUtils.isEmpty(mItem.getPrice()))
					btnUpdateString += " - " + mItem.getPrice();
				btnUpdate.setText(btnUpdateString);
			}
		} else {
			View btnLine = findViewById(R.id.page_appli_btnline);
			btnLine.setVisibility(View.GONE);
		}

		// Sets the icon, if exists
		if (!TextUtils.isEmpty(mItem.getIconUrl())) {
			ImageView imgElement = (ImageView)findViewById(R.id.page_appli_icon);
			imgElement.setVisibility(View.VISIBLE);
			// Non-group load: no listener is passed, so a null result falls back to the default
			// icon and no later callback updates it.
			Bitmap imgContent = getImagecontent(mItem.getIconUrl(), imgElement, false);
			if (imgContent == null)
				imgElement.setImageResource(R.drawable.appsplus_default_icon);
			else
				imgElement.setImageBitmap(imgContent);
		}

		// Sets Name and description
		TextView tvValue = (TextView) findViewById(R.id.page_appli_name);
		tvValue.setText(mItem.getName());

		// Description: Get RichDescription First, then detailed description
		if (!TextUtils.isEmpty(mItem.getRichDescription()))
			((TextView)findViewById(R.id.page_appli_desc)).setText(
					Html.fromHtml(mItem.getRichDescription()), TextView.BufferType.SPANNABLE);
		else if (!TextUtils.isEmpty(mItem.getDetailedDescription()))
			((TextView)findViewById(R.id.page_appli_desc)).setText(mItem.getDetailedDescription());

		// Adds illustrations if exists
		int nbViews = mItem.getIllustrationsCount();
		// Counts screenshots actually shown; it is shared with displayImage, which appends bitmaps
		// that arrive after this method returns.
		mNbPreviews = 0;			// Used for image download
		if (nbViews != 0) {
			Iterator<String> iter = mItem.getIllustrationsIterator();

			ViewFlipper vf = (ViewFlipper)findViewById(R.id.page_appli_screenshots);
			vf.setVisibility(View.VISIBLE);
			vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appsplus_push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appsplus_push_left_out));
			ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			while (iter.hasNext()) {
				String url = iter.next();
				Bitmap bm = getImagecontent(url, vf, true);
				if (bm != null) {
					ImageView ivValue = new ImageView(getContext());
					ivValue.setAdjustViewBounds(true); 
					ivValue.setImageBitmap(bm);

					// The first real screenshot replaces whatever the flipper holds, including the
					// "not available" placeholder added below.
					if (mNbPreviews == 0)
						vf.removeAllViews();

					vf.addView(ivValue, generateLayoutParams(lparams));

					mNbPreviews++;
					// Flipping starts exactly once, when the second image arrives; a single image
					// never animates.
					if (mNbPreviews == 2)
						vf.startFlipping();

				} else {

					// A placeholder is added only while no screenshot is shown; it may be added
					// once per failed URL until one succeeds, and the first success removes them
					// all.
					if (mNbPreviews == 0) {
						ImageView ivValue = new ImageView(getContext());
						ivValue.setAdjustViewBounds(true); 
						ivValue.setImageResource(R.drawable.appsplus_preview_not_available);
						vf.addView(ivValue, generateLayoutParams(lparams));
					}
				}
			}
		} else  {
			// No illustrations: hide the screenshots title; the flipper keeps its layout
			// visibility.
			View title = findViewById(R.id.page_appli_screens_title);
			title.setVisibility(View.GONE);
		}
	}

	/**
	 * Click redefinition for the update and launch buttons
	 */
	public void onClick(View pView) {
		// Buttons are told apart by view id, since one listener serves both.
		if (pView.getId() == R.id.page_appli_btn_launch) {							// Launch application
			MemoryTools.launchApplication(getContext(), mItem.getPackageName());
		} else if (pView.getId() == R.id.page_appli_btn_update) {				// Jump to update page
			// Test existence of an Orange Update Link 
			String url;
			url = mItem.getLink(Appli.LinkTypes.ORANGE_UPDATE);
			// Link priority: Orange update (if the listener accepts it), then Android Market, then
			// Orange App Shop; with none, the click does nothing.
			if (TextUtils.isEmpty(url) || !mActionListener.onOrangeUpdateRequested(mItem)) {
				// Test existence of an Android market Link 
				url = mItem.getLink(Appli.LinkTypes.ANDROID_MARKET);
				if (!TextUtils.isEmpty(url)) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(myIntent);
				} else {
					// Test existence of an Orange Shop Link 
					url = mItem.getLink(Appli.LinkTypes.ORANGE_APPSHOP);
					if (!TextUtils.isEmpty(url)) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(myIntent);
					}
				}
			}
		}
	}

	/**
	 * Loads an image from a given URL.<br />
	 * Uses the image loader when available, otherwise downloads the image directly.<br />
	 * <b>Note:</b> Images of a group are delivered later through displayImage and then added to Group element
	 * 
	 * @param pSource the URL of the image to download
	 * @param pDest the view which calls it
	 * @param pIsGroup Tell if this image is an other view member (ie. for screenshot gallery)
	 * @return The Bitmap representing the image <i>or</i> <b>null</b> (if error or resource externally called)
	 */
	private Bitmap getImagecontent(String pSource, View pDest, boolean pIsGroup) {
		// A group request passes this page as callback, so a bitmap that is loaded later is
		// delivered to displayImage; non-group requests pass no callback.
		if (mImageLoader != null)
			return (pIsGroup? mImageLoader.load(new ImageInfo(this, pSource, pDest)) :
				mImageLoader.load(new ImageInfo(null, pSource, pDest)));
		else
			return (NetworkTools.downloadImage(pSource));
	}

	/**
	 * Callback for asynchronously loaded screenshots; applies the same first-replaces and
	 * start-at-two rules as addElements.
	 */
	public void displayImage(ImageInfo pImage, Bitmap pBitmap) {
		if (pBitmap != null) {
			ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			try {
				// The destination is expected to be the screenshot flipper; any other view type is
				// ignored through the caught ClassCastException.
				ViewFlipper vf = (ViewFlipper)pImage.getDestinationView();
				ImageView ivValue = new ImageView(getContext());
				ivValue.setAdjustViewBounds(true); 
				ivValue.setImageBitmap(pBitmap);

				if (mNbPreviews == 0)
					vf.removeAllViews();
					

				vf.addView(ivValue, generateLayoutParams(lparams));
				mNbPreviews++;

				if (mNbPreviews == 2)
					vf.startFlipping();

			} catch (ClassCastException e) {
			}
		}
	}
}
