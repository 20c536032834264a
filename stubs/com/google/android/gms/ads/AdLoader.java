// Stand-in for Google Mobile Ads' AdLoader: hands out placeholder native ads, contacts no server.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
	private final Builder builder;

	private AdLoader(Builder builder) {
		this.builder = builder;
	}

	/** Alternates app-install and content ads, starting with app-install. */
	public void loadAds(AdRequest request, int count) {
		// Listeners fire at once on the calling thread and the request is ignored, while the real
		// loader fetches ads asynchronously.
		for (int i = 0; i < count; i++) {
			if (i % 2 == 0) builder.appInstall.onAppInstallAdLoaded(new NativeAppInstallAd());
			else builder.content.onContentAdLoaded(new NativeContentAd());
		}
	}

	public static class Builder {
		private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall;
		private NativeContentAd.OnContentAdLoadedListener content;

		public Builder(Context context, String adUnitId) {}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			appInstall = listener;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			content = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
