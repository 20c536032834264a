package com.rallevio.gunplablog.helper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.rallevio.gunplablog.R;

/**
 * 광고 설정 (애드몹 배너, 전면, 종료 다이얼로그의 사각형 광고, 애드핏 배너)
 */
public class ADHelper {

	private static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String ADFIT_CLIENT_ID = "DAN-0000000000000000";

	private static AdView rectangleAd;
	private static InterstitialAd interstitialAd;

	public static void settingAd(Activity activity) {
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(ADMOB_UNIT_ID);
		((LinearLayout)activity.findViewById(R.id.ll_ad)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public static void settingAdfit(Activity activity) {
		BannerAdView adView = new BannerAdView(activity);
		adView.setClientId(ADFIT_CLIENT_ID);
		((LinearLayout)activity.findViewById(R.id.ll_ad)).addView(adView);
		adView.loadAd();
	}

	public static void initRectangleAd(Activity activity) {
		rectangleAd = new AdView(activity);
		rectangleAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
		rectangleAd.setAdUnitId(ADMOB_UNIT_ID);
		rectangleAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * The dialog of an earlier back press still holds the view, so it is taken out before a new
	 * dialog gets it.
	 */
	public static AdView getRectangleAd(Activity activity) {
		if (rectangleAd.getParent() != null) {
			((ViewGroup)rectangleAd.getParent()).removeView(rectangleAd);
		}
		return rectangleAd;
	}

	public static void loadAdmobInterstitialAd(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(ADMOB_UNIT_ID);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Does nothing when no interstitial was loaded (ImageWebAct never loads one).
	 */
	public static void displayInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
