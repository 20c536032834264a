// Stand-in for Google Mobile Ads' MobileAds: contacts no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationId) {}
}
