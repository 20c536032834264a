// Stand-in for Google Mobile Ads' NativeAd: plain placeholder texts saying it is a stand-in ad.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {
	public static class Image {
		public Drawable getDrawable() {
			return new ColorDrawable(Color.LTGRAY);
		}
	}

	public CharSequence getHeadline() {
		return "대체 광고 (Stand-in ad)";
	}

	public CharSequence getBody() {
		return "광고 SDK 대신 보이는 자리표시 광고입니다.";
	}

	public CharSequence getCallToAction() {
		return "대체 광고";
	}
}
