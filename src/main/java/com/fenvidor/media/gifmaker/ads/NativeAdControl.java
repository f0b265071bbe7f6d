/*
 * Creates a native ad object for a placement and fills inflated layouts from it once it has
 * loaded. createNativeAd starts loading and attaches a NativeAdListener. That listener later calls
 * bindIconAd for list modes 0 and 1, or bindNativeAd for the other modes. Each bind method fills
 * views from the ad's getters and passes the filled view to nativeAd.a before returning it.
 */
package com.fenvidor.media.gifmaker.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.j;
import com.facebook.ads.k;
import com.facebook.ads.l;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.util.Logger;

public class NativeAdControl {

	/**
	 * Returns null for a null context. Otherwise it returns the object right away, before it has
	 * loaded, and the listener does the binding later.
	 */
	static public j createNativeAd(Context context, ViewGroup viewGroup, int listViewMode, String placement) {
		if (context == null) {
			return null;
		} else {
			// Instantiate a native ad object.
			final j nativeAd = new j(context, "YOUR_PLACEMENT_ID");

			// The listener keeps this same object so it can check that a load callback belongs to
			// this ad.
			nativeAd.a(new NativeAdListener(context, viewGroup, placement, nativeAd, listViewMode));

			// Start loading the ad.
			nativeAd.a();

			return nativeAd;
		}

	}

	/**
	 * Inflates R.layout.ad_unit_list into the given ViewGroup and binds the
	 * fields of an already loaded ad to it. Returns null when the ad has no
	 * icon image.
	 */
	static public View bindNativeAd(j nativeAd, int listViewMode, ViewGroup nativeAdLayout, Context context) {

		// Inflate the Ad view, and get view components.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null parent, inflate attaches the layout and returns the parent itself, so
		// the lookups below search the whole parent.
		View adView = inflater.inflate(R.layout.ad_unit_list, nativeAdLayout);

		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		ImageView nativeAdImage = (ImageView) adView.findViewById(R.id.nativeAdImage);
		TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.nativeAdSocialContext);
		RatingBar nativeAdStarRating = (RatingBar) adView.findViewById(R.id.nativeAdStarRating);
		TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.nativeAdCallToAction);

		k adIconImage = nativeAd.c();
		// Setting the ad icon.
		if (adIconImage == null) {
			Logger.logDebug("NativeControl", " native adIconImage null ");
			// The layout is already attached to nativeAdLayout when this null is returned.
			return null;

		} else {
			j.a(adIconImage, nativeAdIcon);
		}

		// Mode 0 shows the icon alone and mode 3 adds title and body. Mode 4 adds social context,
		// call to action and rating, and any other mode also shows the scaled cover image.
		if (listViewMode == 0) {
			nativeAdTitle.setVisibility(View.GONE);
			nativeAdBody.setVisibility(View.GONE);
			nativeAdImage.setVisibility(View.GONE);
			nativeAdSocialContext.setVisibility(View.GONE);
			nativeAdCallToAction.setVisibility(View.GONE);
			nativeAdStarRating.setVisibility(View.GONE);
			nativeAd.a(adView);
			return adView;
		}

		// Setting the ad title and description.
		nativeAdTitle.setText(nativeAd.e());

		String body = nativeAd.f();
		// An empty or null body hides the body view rather than showing blank text.
		if (TextUtils.isEmpty(body)) {
			nativeAdBody.setVisibility(View.GONE);
		} else {
			nativeAdBody.setText(body);
		}

		if (listViewMode == 3) {
			nativeAdImage.setVisibility(View.GONE);
			nativeAdSocialContext.setVisibility(View.GONE);
			nativeAdCallToAction.setVisibility(View.GONE);
			nativeAdStarRating.setVisibility(View.GONE);
			nativeAd.a(adView);
			return adView;
		}

		nativeAdSocialContext.setText(nativeAd.h());
		nativeAdCallToAction.setText(nativeAd.g());
		nativeAdCallToAction.setVisibility(View.VISIBLE);

		// Setting the rating bar.
		l mLocalRating = nativeAd.i();
		// A null value from i() hides the rating bar.
		if (mLocalRating != null) {
			nativeAdStarRating.setVisibility(View.VISIBLE);
			nativeAdStarRating.setNumStars((int) mLocalRating.b());
			nativeAdStarRating.setRating((float) mLocalRating.a());
		} else {
			nativeAdStarRating.setVisibility(View.GONE);
		}

		if (listViewMode == 4) {
			nativeAdImage.setVisibility(View.GONE);
			nativeAd.a(adView);
			return adView;
		}

		// Setting the ad cover image.
		k adCoverImage = nativeAd.d();
		if (adCoverImage != null) {

			nativeAdImage.setVisibility(View.VISIBLE);

			//adjust size
			int originalWidth = adCoverImage.b();
			int originalHeight = adCoverImage.c();

			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			DisplayMetrics dm = outMetrics;

			int dstWidth = dm.widthPixels;
			// Scales to the screen width while keeping the aspect ratio: a 1200×628 image on a
			// 1080-pixel-wide screen gives 628 × 0.9 = 565 pixels high.
			int dstHeight = (int) (originalHeight * (((double) dstWidth) / originalWidth));

			// limit height 1/3
			dstHeight = Math.min(dstHeight, dm.heightPixels / 3);

			// Width is the full screen width and height is the capped value. On a screen 1920
			// pixels high the cap is 640, so the 565 above stands.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, dstHeight);
			nativeAdImage.setLayoutParams(params);

			j.a(adCoverImage, nativeAdImage);
		}

		Logger.logDebug("NativeControl", " native adCoverImage " + adCoverImage + " body   " + body);

		// Wire up the View with the native ad.
		nativeAd.a(adView);

		return adView;
	}

	static public View bindIconAd(j nativeAd, int listViewMode, ViewGroup nativeAdLayout, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View adView = inflater.inflate(R.layout.ad_unit_icon, nativeAdLayout);

		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);

		// A null nativeAd leaves the inflated layout empty and unbound, but it is still returned.
		if (nativeAd != null) {
			// Mode 0 shows the icon only; any other mode also sets the title from e().
			if (listViewMode == 0) {
				nativeAdTitle.setVisibility(View.GONE);
			} else {
				nativeAdTitle.setText(nativeAd.e());
			}

			k adIconImage = nativeAd.c();
			if (adIconImage != null) {
				j.a(adIconImage, nativeAdIcon);
			}

			nativeAd.a(adView);

		}
		return adView;
	}

}
