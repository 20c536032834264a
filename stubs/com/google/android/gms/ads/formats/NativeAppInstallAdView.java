// Stand-in for Google Mobile Ads' NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
	private View icon, price, starRating, store;
	private MediaView media;

	public NativeAppInstallAdView(Context context) {
		super(context);
	}

	public NativeAppInstallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view is only stored and nothing is drawn into it, while the real SDK shows the ad's
	 * media there.
	 */
	public void setMediaView(MediaView v) { media = v; }
	public MediaView getMediaView() { return media; }
	public void setIconView(View v) { icon = v; }
	public View getIconView() { return icon; }
	public void setPriceView(View v) { price = v; }
	public View getPriceView() { return price; }
	public void setStarRatingView(View v) { starRating = v; }
	public View getStarRatingView() { return starRating; }
	public void setStoreView(View v) { store = v; }
	public View getStoreView() { return store; }
}
