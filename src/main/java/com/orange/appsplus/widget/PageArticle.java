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
import com.orange.appsplus.catalog.Article;
import com.orange.appsplus.catalog.CatalogException;
import com.orange.appsplus.catalog.Element;
import com.orange.appsplus.util.ImageDisplayInterface;
import com.orange.appsplus.util.ImageInfo;
import com.orange.appsplus.util.ImagesLoaderManager;
import com.orange.appsplus.util.NetworkTools;

import java.util.Iterator;

/**
 * Class used to produce all Content Views related to Article type.
 * Articles are similar to applications, so they use "appsplus_page_application.xml" layout.
 */
class PageArticle extends ScrollView implements View.OnClickListener, ImageDisplayInterface {

	/**
	 * Article cast of the element, valid because the constructor accepts only ARTICLE.
	 */
	private final Article mItem;
	private final ImagesLoaderManager mImageLoader;

	private int mNbPreviews = 0;

	@SuppressWarnings("unused")
	public PageArticle(Context pContext, Element pElement,
			ElementSelectionListener pBrowser) throws CatalogException {
		super(pContext);

		// Shares the application layout; the install and launch buttons are hidden and only the
		// More button is used.
		LayoutInflater.from(pContext).inflate(R.layout.appsplus_page_application, this, true);

		if (pElement == null)
			throw new CatalogException("Class \"PageArticle\" constructor: bad parameters"); 
		// Any non-ARTICLE element is rejected before the cast.
		if (pElement.getType() != Element.ElementTypes.ARTICLE)
			throw new CatalogException("Class \"PageArticle\" cannot display an element of type " + pElement.getType());

		mItem = (Article)pElement;
		mImageLoader = new ImagesLoaderManager(pContext);

		addElements();
	}

	private void addElements() {
		// Hide button Area first
		View btnLine = findViewById(R.id.page_appli_btnline);
		// Hidden unconditionally because articles have no package to install or launch.
		btnLine.setVisibility(View.GONE);

		// Sets an "Load More" button
		if (!TextUtils.isEmpty(mItem.getLink())) {
			// The More button is shown only with a link, so onClick can rely on getLink() being
			// non-empty.
			Button btnUpdate = (Button)findViewById(R.id.page_appli_btn_more);
			btnUpdate.setVisibility(View.VISIBLE);
			btnUpdate.setOnClickListener(this);
		}

		// Sets the icon, if exists
		if (!TextUtils.isEmpty(mItem.getIconUrl())) {
			ImageView imgElement = (ImageView)findViewById(R.id.page_appli_icon);
			imgElement.setVisibility(View.VISIBLE);
			// Non-group load: a null result shows the default icon permanently.
			Bitmap imgContent = getImagecontent(mItem.getIconUrl(), imgElement, false);
			if (imgContent == null)
				imgElement.setImageResource(R.drawable.appsplus_default_icon);
			else
				imgElement.setImageBitmap(imgContent);

		}

		// Sets Name and description
		TextView tvValue = (TextView) findViewById(R.id.page_appli_name);
		tvValue.setText(mItem.getName());

		// Description: get RichDescription First, then detailed description
		if (!TextUtils.isEmpty(mItem.getRichDescription()))
			((TextView)findViewById(R.id.page_appli_desc)).setText(
					Html.fromHtml(mItem.getRichDescription()), TextView.BufferType.SPANNABLE);
		else if (!TextUtils.isEmpty(mItem.getDetailedDescription()))
			((TextView)findViewById(R.id.page_appli_desc)).setText(mItem.getDetailedDescription());

		// Adds illustrations if exists
		int nbViews = mItem.getIllustrationsCount();
		// Shared with displayImage so late bitmaps follow the same counting.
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

					// The first real image clears any "not available" placeholders.
					if (mNbPreviews == 0)
						vf.removeAllViews();

					vf.addView(ivValue, generateLayoutParams(lparams));

					mNbPreviews++;
					// Flipping needs at least two images and is started once, at the second.
					if (mNbPreviews == 2)
						vf.startFlipping();

				} else {

					// Placeholder only while nothing real is shown.
					if (mNbPreviews == 0) {
						ImageView ivValue = new ImageView(getContext());
						ivValue.setAdjustViewBounds(true); 
						ivValue.setImageResource(R.drawable.appsplus_preview_not_available);
						vf.addView(ivValue, generateLayoutParams(lparams));
					}
				}
			}
		} else  {
			View title = findViewById(R.id.page_appli_screens_title);
			title.setVisibility(View.GONE);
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
		if (mImageLoader != null)
			return (pIsGroup? mImageLoader.load(new ImageInfo(this, pSource, pDest)) :
				mImageLoader.load(new ImageInfo(null, pSource, pDest)));
		else
			return (NetworkTools.downloadImage(pSource));
	}

	/**
	 * Async screenshot callback; a non-flipper destination is ignored through the caught cast.
	 */
	public void displayImage(ImageInfo pImage, Bitmap pBitmap) {
		if (pBitmap != null) {
			ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			try {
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

	public void onClick(View pView) {
		// Reached only from the More button, which is wired only when the link is non-empty.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mItem.getLink()));
		getContext().startActivity(myIntent);
	}
}
