/*
 * Drives the app's activities under Robolectric to check where ads end up. It covers the banner in
 * ll_ad, the medium rectangle inside the exit question dialog, native ad rows mixed into the blog
 * list, and the interstitial shown when leaving the video page. Dialogs are read back through
 * ShadowAlertDialog. The blog test relies on TestSupport to run a local server and to wait for
 * background loading.
 */
package com.rallevio.gunplablog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.rallevio.gunplablog.helper.DaumOpenApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * The first child of the ll_ad container, where ADHelper adds its banner.
	 */
	private static View adIn(Activity act) {
		return ((ViewGroup) act.findViewById(R.id.ll_ad)).getChildAt(0);
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the work the click posted, such as dismissing the dialog,
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeAsksStoragePermissionAndExitQuestionCarriesRectangleAd() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		assertTrue(adIn(act) instanceof AdView);
		ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
		assertEquals(112, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

		// A denial opens the exit question; 아니오 stays.
		act.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("종료하시겠습니까?", shadowOf(first).getMessage().toString());
		View ad = shadowOf(first).getView();
		assertTrue(ad instanceof AdView);
		// The ad's root being this dialog's decor view shows the ad is attached inside this
		// dialog.
		assertSame(first.getWindow().getDecorView(), ad.getRootView());
		click(first, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(first.isShowing());
		assertFalse(act.isFinishing());

		// Back asks again: the same ad moves into the new dialog; 예 leaves.
		act.onBackPressed();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		// One view can't sit in two parents, so the same AdView is expected to have left the first
		// dialog, as ADHelper.getRectangleAd detaches it.
		assertSame(ad, shadowOf(second).getView());
		assertSame(second.getWindow().getDecorView(), ad.getRootView());
		click(second, DialogInterface.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void blogNextPageHoldsNativeAdRowsEveryFivePosts() throws Exception {
		TestSupport.startServer();
		Robolectric.buildActivity(MainAct.class).setup();
		Robolectric.buildActivity(MainAct.class).setup();
		// After two setups the shared list is expected to hold exactly NUMBER_OF_ADS, not twice as
		// many.
		assertEquals(MainAct.NUMBER_OF_ADS, MainAct.nativeAds.size());

		BlogAct act = TestSupport.start(BlogAct.class, new Intent().putExtra("TYPE", DaumOpenApiHelper.TYPE_PG));
		// Loading runs in the background; waitFor polls until the adapter is set and loading has
		// ended.
		TestSupport.waitFor(() -> act.lvBlog.getAdapter() != null && !act.listViewLoading);
		ListAdapter adapter = act.lvBlog.getAdapter();
		assertEquals(10, adapter.getCount());
		// First visible item 0, 10 visible, 10 in total: the end of the list is in view, which
		// asks for the next page.
		act.onScroll(act.lvBlog, 0, 10, 10);
		TestSupport.waitFor(() -> !act.listViewLoading);

		// 10 posts plus the ads that fit: after five posts (15) and after ten (21).
		assertEquals(22, adapter.getCount());
		// Trace: page one fills 0 to 9, the next posts fill 10 to 14, the ad takes 15, posts fill
		// 16 to 20 and the ad takes 21, for 22 rows in all.
		assertSame(MainAct.nativeAds.get(0), adapter.getItem(15));
		assertSame(MainAct.nativeAds.get(1), adapter.getItem(21));
		// An app install ad is expected to be inflated into NativeAppInstallAdView with its
		// headline bound.
		View install = adapter.getView(15, null, act.lvBlog);
		assertTrue(install instanceof NativeAppInstallAdView);
		assertEquals(((NativeAppInstallAd) adapter.getItem(15)).getHeadline(),
				((TextView) install.findViewById(R.id.appinstall_headline)).getText().toString());
		assertTrue(adapter.getView(21, null, act.lvBlog) instanceof NativeContentAdView);
	}

	@Test
	public void webBackLeavesFullScreenFirstThenShowsInterstitial() {
		VideoWebAct act = Robolectric.buildActivity(VideoWebAct.class,
				new Intent().putExtra("LINK", "about:blank")).setup().get();
		assertTrue(adIn(act) instanceof AdView);
		View full = new View(act);
		int[] hidden = new int[2];
		act.chromeClient.onShowCustomView(full, () -> hidden[0]++);
		// While one view is full screen, a second request is expected to be refused at once: its
		// callback runs and the first view stays.
		act.chromeClient.onShowCustomView(new View(act), () -> hidden[1]++);
		assertArrayEquals(new int[]{0, 1}, hidden);
		assertSame(act.getWindow().getDecorView(), full.getRootView());

		// The first back only leaves full screen: it calls the first callback and detaches the
		// view, without finishing or showing a dialog.
		act.onBackPressed();
		assertArrayEquals(new int[]{1, 1}, hidden);
		assertNotSame(act.getWindow().getDecorView(), full.getRootView());
		assertFalse(act.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		act.onBackPressed();
		// The test reads the shown interstitial back as the latest alert dialog.
		AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(interstitial.isShowing());
		assertTrue(act.isFinishing());

		// ImageWebAct loads no interstitial of its own: back just leaves.
		ImageWebAct image = Robolectric.buildActivity(ImageWebAct.class,
				new Intent().putExtra("LINKURL", "about:blank")).setup().get();
		assertTrue(adIn(image) instanceof BannerAdView);
		image.onBackPressed();
		// No new dialog appears; the earlier interstitial is still the latest one.
		assertSame(interstitial, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(image.isFinishing());
	}
}
