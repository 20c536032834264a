// Stand-in for Google Mobile Ads' NativeContentAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
	private View image, logo, advertiser;

	public NativeContentAdView(Context context) {
		super(context);
	}

	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These setters only store the view; the real library's setters also register it for ad click
	 * tracking.
	 */
	public void setImageView(View v) { image = v; }
	public View getImageView() { return image; }
	public void setLogoView(View v) { logo = v; }
	public View getLogoView() { return logo; }
	public void setAdvertiserView(View v) { advertiser = v; }
	public View getAdvertiserView() { return advertiser; }
}
