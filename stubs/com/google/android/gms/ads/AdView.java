// Stand-in for Google Mobile Ads' banner AdView: shows a placeholder text, contacts no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdSize size;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest request) {
		TextView text = new TextView(getContext());
		text.setText("대체 광고 (Stand-in ad)");
		float density = getResources().getDisplayMetrics().density;
		addView(text, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
	}
}
