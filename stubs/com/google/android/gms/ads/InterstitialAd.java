// Stand-in for Google Mobile Ads' InterstitialAd: shows a placeholder dialog, contacts no server.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		new AlertDialog.Builder(context).setMessage("대체 전면 광고 (Stand-in interstitial ad)").show();
	}
}
