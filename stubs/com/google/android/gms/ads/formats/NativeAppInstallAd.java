// Stand-in for Google Mobile Ads' NativeAppInstallAd: a placeholder with no price, store or rating.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}

	public Image getIcon() {
		return new Image();
	}

	public CharSequence getPrice() {
		return null;
	}

	public CharSequence getStore() {
		return null;
	}

	public Double getStarRating() {
		return null;
	}
}
