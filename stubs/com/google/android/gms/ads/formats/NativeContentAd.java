// Stand-in for Google Mobile Ads' NativeContentAd: a placeholder with one image and no logo.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}

	public CharSequence getAdvertiser() {
		return "Stand-in";
	}

	public List<Image> getImages() {
		return Collections.singletonList(new Image());
	}

	public Image getLogo() {
		return null;
	}
}
