// Stand-in for Kakao AdFit's BannerAdView: shows a placeholder text, contacts no server.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerAdView extends FrameLayout {
	public BannerAdView(Context context) {
		super(context);
	}

	public void setClientId(String clientId) {}

	public void loadAd() {
		TextView text = new TextView(getContext());
		text.setText("대체 광고 (Stand-in AdFit ad)");
		addView(text);
	}
}
