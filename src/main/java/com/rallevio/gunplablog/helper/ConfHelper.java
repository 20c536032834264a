package com.rallevio.gunplablog.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 설정 저장. The blog sort is by accuracy until the user picks another.
 */
public class ConfHelper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("conf", Context.MODE_PRIVATE);
	}

	public static boolean isSearchExact(Context context) {
		return getPreferences(context).getBoolean("SEARCH_EXACT", true);
	}

	public static void setSearchExact(Context context, boolean exact) {
		getPreferences(context).edit().putBoolean("SEARCH_EXACT", exact).apply();
	}
}
