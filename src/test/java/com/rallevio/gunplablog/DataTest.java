package com.rallevio.gunplablog;

import static com.rallevio.gunplablog.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.rallevio.gunplablog.bean.BlogVo;
import com.rallevio.gunplablog.helper.ConfHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * Toast expected after each successful save; the already-saved toasts differ by kind.
	 */
	private static final String SAVED = "저장되었습니다.";

	/** Writes a 4x3 PNG and returns its file: URL. */
	private static String png() throws Exception {
		// The file name is fixed, so a second call overwrites the first; the bookmark test uses
		// one URL for every saved thumbnail.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Width 4 and height 3 are what the image test later checks on the saved and cropped
			// copies.
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f).toString();
	}

	private static Intent intent(Class<?> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras come as key, value pairs, so the count must be even.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	private static void tap(View v, String toast) {
		v.performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the first row and returns the intent it started for the screen c. */
	private static Intent open(Activity a, AdapterView<?> av, Class<?> c) {
		av.performItemClick(null, 0, 0);
		// getNextStartedActivity also removes the intent from the shadow's queue, so each call
		// sees only the start caused by its own click.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Long-presses the first row, which takes the press from the row's click, answers the dialog and returns the rows then listed. */
	private static int longPress(AdapterView<?> av, int button) {
		assertTrue(av.getOnItemLongClickListener().onItemLongClick(av, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so that work posted by the answer runs before the adapter count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return av.getAdapter().getCount();
	}

	@Test
	public void bookmarksAreSavedOnceListedOpenedAndDeleted() throws Exception {
		Robolectric.buildActivity(MainAct.class).setup();
		String img = png();
		// Each bookmark button is tapped once, with the same PNG URL as thumbnail, so each of
		// these saves expects SAVED.
		tap(start(BlogWebAct.class, intent(BlogWebAct.class, "TITEL", "건담", "DESRIPTION", "설명", "LINK", "http://blog.example/1",
				"COMMENT", "3", "AUTHOR", "작성자", "PUBDATE", "20150101", "THUMBNAIL", img)).ivAddBookmark, SAVED);
		// DURATION is added as an int after the string extras, since intent only takes strings; it
		// comes back as 125 on the bookmarked video.
		Intent video = intent(VideoWebAct.class, "ID", "v1", "TITLE", "영상", "CONTENT", "내용", "LINK", "http://video.example/v1",
				"NAME", "채널", "THUMBNAIL", img).putExtra("DURATION", 125);
		tap(start(VideoWebAct.class, video).ivAddBookmark, SAVED);
		ImageViewAct image = start(ImageViewAct.class, intent(ImageViewAct.class, "LINKURL", "http://page.example/", "IMAGEURL", img));
		tap(image.ivAddBookmark, SAVED);
		// A second tap on the same image gets the already-saved toast instead of adding a second
		// row.
		tap(image.ivAddBookmark, "해당 이미지는 즐겨찾기에 저장되어있습니다.");
		image.ivLink.performClick();
		// ivLink's click starts ImageWebAct; its intent is popped from the shadow and built as a
		// screen.
		ImageWebAct web = start(ImageWebAct.class, shadowOf(image).getNextStartedActivity());
		// The image screen's bookmark is deleted so the web screen's tap saves anew; the Flickr
		// list then holds one row again, which the last long-press removes.
		DatabaseHelper.deleteFlickr(DatabaseHelper.selectFlickr().get(0).id);
		tap(web.ivAddBookmark, SAVED);

		BookmarkAct b = start(BookmarkAct.class, intent(BookmarkAct.class));
		// Blog rows get their image after setup; waitFor idles the main looper until the first
		// row's image is set.
		TestSupport.waitFor(() -> ((BlogVo) b.lvBlog.getAdapter().getItem(0)).image != null);
		int[] buttons = {R.id.rb_youtube, R.id.rb_flickr, R.id.rb_blog};
		View[] lists = {b.lvYouTube, b.gvFlickr, b.lvBlog};
		// Checking each radio button must leave exactly its own list visible: for i = 1 only
		// gvFlickr is VISIBLE.
		for (int i = 0; i < 3; i++) {
			b.rgType.check(buttons[i]);
			for (int j = 0; j < 3; j++) assertEquals(i == j, lists[j].getVisibility() == View.VISIBLE);
		}

		// Each row opens its screen with the extras it reads; a saved item is not saved again.
		Intent i = open(b, b.lvBlog, BlogWebAct.class);
		// Row extras carry the values saved at the start of the test.
		assertEquals("건담", i.getStringExtra("TITEL"));
		assertEquals("작성자", i.getStringExtra("AUTHOR"));
		tap(start(BlogWebAct.class, i).ivAddBookmark, "해당 블로그는 즐겨찾기에 저장되어있습니다.");
		VideoWebAct v = start(VideoWebAct.class, open(b, b.lvYouTube, VideoWebAct.class));
		assertEquals("영상", v.vo.title);
		// 125 survives as an int through the bookmark and the row's intent.
		assertEquals(125, v.vo.duration);
		tap(v.ivAddBookmark, "해당 비디오는 즐겨찾기에 저장되어있습니다.");
		i = open(b, b.gvFlickr, ImageViewAct.class);
		assertEquals("http://page.example/", i.getStringExtra("LINKURL"));
		assertEquals(img, i.getStringExtra("IMAGEURL"));

		// One blog row: the negative button keeps it (1 left), the positive one deletes it (0);
		// the video and image lists each hold one row and empty the same way.
		assertEquals(1, longPress(b.lvBlog, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(0, longPress(b.lvBlog, DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, longPress(b.lvYouTube, DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, longPress(b.gvFlickr, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void imageIsSavedCroppedAndSetAsWallpaper() throws Exception {
		// The empty check below must run before the successful save, which leaves one file in this
		// folder.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// With no IMAGEURL the screen stops loading without an image, so saving toasts the error
		// and writes no file.
		ImageViewAct none = start(ImageViewAct.class, intent(ImageViewAct.class));
		TestSupport.waitFor(() -> none.pbLoading.getVisibility() == View.GONE);
		tap(none.ivImageSave, none.getString(R.string.msg_save_image_error));
		assertFalse(downloads.exists() && downloads.list().length > 0);

		ImageViewAct act = start(ImageViewAct.class, intent(ImageViewAct.class, "IMAGEURL", png()));
		TestSupport.waitFor(() -> act.image != null);
		tap(act.ivImageSave, act.getString(R.string.msg_save_image));
		File[] saved = downloads.listFiles();
		assertEquals(1, saved.length);
		// Width 4 shows that the file holds the 4x3 image from png().
		assertEquals(4, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

		ShadowActivity sa = shadowOf(act);
		// With checkActivities(true) Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so the first tap must end in a toast naming the crop action;
		// with false, the second tap's intent is recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		act.ivImageEdit.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("com.android.camera.action.CROP"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		act.ivImageEdit.performClick();
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop works on the file at tempImagePath, passed as a file: URI.
		assertEquals(Uri.fromFile(new File(act.tempImagePath)), crop.getData());
		Bitmap before = act.image;
		// After an OK result the shown bitmap is a new one decoded from tempImagePath, still 3
		// pixels high.
		sa.receiveResult(crop, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = ((BitmapDrawable) act.ivFlickr.getDrawable()).getBitmap();
		assertNotSame(before, shown);
		assertEquals(act.tempImagePath, shadowOf(shown).getCreatedFromPath());
		assertEquals(3, shown.getHeight());

		act.ivImageWallpaper.performClick();
		// Wallpaper goes through a chooser wrapping ACTION_ATTACH_DATA; an OK result from it
		// toasts the wallpaper message.
		Intent chooser = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		sa.receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(act.getString(R.string.msg_set_image_wallpaper), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortChoiceIsStoredAndReopensBlogAct() throws Exception {
		TestSupport.startServer();
		BlogAct act = start(BlogAct.class, intent(BlogAct.class, "TYPE", "MG"));
		assertEquals(R.id.rb_exact, act.rgType.getCheckedRadioButtonId());
		TestSupport.waitFor(() -> act.llLoading.getVisibility() == View.GONE);
		// Checking latest stores the choice, finishes this screen and starts a new BlogAct with
		// the same TYPE, which then shows the stored choice.
		act.rgType.check(R.id.rb_latest);
		assertFalse(ConfHelper.isSearchExact(act));
		assertTrue(act.isFinishing());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(BlogAct.class.getName(), next.getComponent().getClassName());
		assertEquals("MG", next.getStringExtra("TYPE"));
		BlogAct reopened = start(BlogAct.class, next);
		assertEquals(R.id.rb_latest, reopened.rgType.getCheckedRadioButtonId());
		TestSupport.waitFor(() -> reopened.llLoading.getVisibility() == View.GONE);
	}
}
