// Stand-in for Google Mobile Ads' NativeAdView: keeps the asset views; registers nothing with a server.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private View headline, body, callToAction;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadlineView(View v) { headline = v; }
	public View getHeadlineView() { return headline; }
	public void setBodyView(View v) { body = v; }
	public View getBodyView() { return body; }
	public void setCallToActionView(View v) { callToAction = v; }
	public View getCallToActionView() { return callToAction; }

	/**
	 * This does nothing here; the real view registers the ad with its asset views for click and
	 * impression tracking.
	 */
	public void setNativeAd(NativeAd ad) {}
}
