/*
 * Checks, under Robolectric, the reports that b builds. It covers which throwables get a report
 * and under what KEY, when HOST and REFERER appear, which device fields and custom data a report
 * carries, and what version and installation id b returns. Each test makes a fresh b from the
 * application context and the current time, while the installation id is expected to stay the same
 * across instances.
 */
package com.kakao.adfit.common.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.text.format.Time;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh b per call, so a URL set through b.b in one step doesn't carry into the next.
     */
    private b report() {
        Time time = new Time();
        time.setToNow();
        return new b(context, time);
    }

    /**
     * Replaces the stack trace with one frame in class cls, so the test decides which class a
     * trace names. It returns th so the call can be nested as a cause.
     */
    private static <T extends Throwable> T at(T th, String cls) {
        th.setStackTrace(new StackTraceElement[] {new StackTraceElement(cls, "run", "X.java", 1)});
        return th;
    }

    @Test
    public void reportOnlyForAdfitWithKeyTraceAndHost() {
        b b = report();
        // Neither the throwable nor its cause names com.kakao.adfit in its trace or message, so no
        // report is expected.
        assertNull(b.a(at(new RuntimeException("other", at(new Exception("inner"), "com.example.B")), "com.example.A")));
        // One adfit frame is enough for a report. With no URL set yet, HOST and REFERER are
        // expected to be absent.
        d d = b.a(at(new NullPointerException(), "com.kakao.adfit.ads.Banner"));
        assertEquals("AND_JAVA_NULL_POINTER_ACCESS", d.get(o.KEY));
        assertTrue(d.get(o.__STACK_TRACE).contains("at com.kakao.adfit.ads.Banner.run"));
        assertFalse(d.containsKey(o.HOST) || d.containsKey(o.REFERER));
        // An OutOfMemoryError in an adfit class gets its own key.
        assertEquals("AND_JAVA_OUT_OF_MEMORY", b.a(at(new OutOfMemoryError(), "com.kakao.adfit.A")).get(o.KEY));

        b.b("http://example.com/page");
        // Only the cause's message names com.kakao.adfit, yet a report is expected, with a Caused
        // by section in its trace.
        d = b.a(at(new IllegalStateException("wrap", at(new Exception("com.kakao.adfit.B"), "C")), "com.example.A"));
        assertEquals("AND_JAVA_GENERAL_ERROR", d.get(o.KEY));
        // HOST is expected to be the host part of the URL given to b.b.
        assertEquals("example.com", d.get(o.HOST));
        assertEquals("http://example.com/page", d.get(o.REFERER));
        assertTrue(d.get(o.__STACK_TRACE).contains("Caused by: java.lang.Exception: com.kakao.adfit"));
        d = b.a(at(new NullPointerException("com.kakao.adfit"), "android.webkit.WebView"));
        assertEquals("AND_JAVA_WEBVIEW_ERROR", d.get(o.KEY));

        // With a string that isn't a URL, the test expects neither HOST nor REFERER.
        b.b("not a url");
        d = b.a(new RuntimeException("com.kakao.adfit"));
        assertFalse(d.containsKey(o.HOST) || d.containsKey(o.REFERER));
        b = report();
        // A fresh b with no URL set is expected to class the same WebView null pointer as a plain
        // null pointer access, unlike the earlier report made after a URL was set.
        assertEquals("AND_JAVA_NULL_POINTER_ACCESS",
                b.a(at(new NullPointerException("com.kakao.adfit"), "android.webkit.WebView")).get(o.KEY));
    }

    @Test
    public void deviceFieldsAndCustomData() throws Exception {
        FeatureInfo camera = new FeatureInfo();
        camera.name = "android.hardware.camera";
        // Registers one system feature, so __DEVICE_FEATURES is expected to be exactly that name
        // and a newline.
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(camera);
        // b reads a sticky battery intent (Robolectric has none) and a network type name (its network has none)
        context.sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        b b = report();
        b.a("gunplablog");
        b.a(Collections.singletonMap("screen", "main"));
        // A null throwable still yields a report, just without KEY.
        d d = b.a((Throwable) null);
        assertFalse(d.containsKey(o.KEY));
        assertEquals("gunplablog", d.get(o.SERVICE));
        assertEquals("main", new JSONObject(d.get(o.__USER_CUSTOM_DATA)).getString("screen"));
        assertEquals("2.0.3", d.get(o.ADFIT_APP_VERSION_NAME));
        assertEquals("com.rallevio.gunplablog", d.get(o.ADFIT_PACKAGE_NAME));
        for (o field : new o[] {o.__FREE_RAM_PERCENT, o.__FREE_SPACE_PERCENT}) {
            // Percent fields end in %, e.g. "37.5%" parses to 37.5, which must lie above 0 and at
            // most 100.
            float percent = Float.parseFloat(d.get(field).replace("%", ""));
            assertTrue(field + "=" + d.get(field), percent > 0 && percent <= 100);
        }
        for (o field : new o[] {o.__FREE_RAM_SIZE, o.__TOTAL_RAM_SIZE, o.__FREE_SPACE_SIZE, o.__TOTAL_SPACE_SIZE}) {
            // Sizes are expected with one decimal and a unit, e.g. "1536.0 MB" or "25.3 GB".
            assertTrue(field + "=" + d.get(field), d.get(field).matches("\\d+\\.\\d [MG]B"));
        }
        // Expected to hold a getDataDirectory=/... line among the name=value lines.
        assertTrue(d.get(o.__ENVIRONMENT).contains("getDataDirectory=/"));
        assertEquals("android.hardware.camera\n", d.get(o.__DEVICE_FEATURES));
        // With no custom log set, this field is expected to be empty.
        assertEquals("", d.get(o.__CUSTOM_LOG_DATA));
        assertEquals(b.d(), d.get(o.__INSTALLATION_ID));
    }

    @Test
    public void appCallsAndInstallationId() {
        b b = report();
        assertEquals("2.0.3", b.b());
        // The version code is expected as its decimal text.
        assertEquals("203", b.c());
        String id = b.d();
        // A UUID string is 36 characters of hex digits and dashes.
        assertTrue(id.matches("[0-9a-f-]{36}"));
        assertEquals(id, b.d());
        // A new b returns the same id, so the id is kept outside any one instance.
        assertEquals(id, report().d());
        // Joining is expected to skip null and empty strings and to end each kept string with a
        // newline.
        assertEquals("a\nb\n", b.a(new String[] {"a", null, "", "b"}));
    }
}
