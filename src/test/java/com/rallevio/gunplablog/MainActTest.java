package com.rallevio.gunplablog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

	@Test
	public void homeShowsLabelsAndOpensScreens() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainAct.class.getName(), launch.getComponent().getClassName());
		MainAct act = Robolectric.buildActivity(MainAct.class, launch).setup().get();

		TextView[] labels = { act.tvImage, act.tvPg, act.tvMg, act.tvHguc, act.tvHg, act.tvRg, act.tvRe, act.tvSd, act.tvBookmark, act.tvMoreApps };
		for (TextView label : labels) {
			// isShown also needs every ancestor to be visible, so a label inside a hidden
			// container fails.
			assertTrue(label.isShown() && label.getText().length() > 0);
		}

		act.tvHguc.performClick();
		// getNextStartedActivity pops the recorded start, so the later call sees only the store
		// intent.
		Intent blog = shadowOf(act).getNextStartedActivity();
		assertEquals(BlogAct.class.getName(), blog.getComponent().getClassName());
		assertEquals("HGUC", blog.getStringExtra("TYPE"));

		act.tvMoreApps.performClick();
		Intent store = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertEquals("search", store.getData().getHost());
	}
}
