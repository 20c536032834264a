package com.kakao.adfit.common.a.a;

import android.content.Context;
import android.content.pm.FeatureInfo;

/** The device's system features, one a line ("" when the system lists none). */
public class h {

    public static String a(Context context) {
        StringBuilder sb = new StringBuilder();
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo info : features) {
                sb.append(info.name == null ? "glEsVersion=" + info.getGlEsVersion() : info.name).append('\n');
            }
        }
        return sb.toString();
    }
}
