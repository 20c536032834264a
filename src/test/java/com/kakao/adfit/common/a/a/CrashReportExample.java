package com.kakao.adfit.common.a.a;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.Time;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Prints a crash report built on the Robolectric host: mvn -q test -Dtest=CrashReportExample */
@RunWith(RobolectricTestRunner.class)
public class CrashReportExample {

    @Test
    public void print() {
        Context context = RuntimeEnvironment.getApplication();
        // b reads a sticky battery intent (Robolectric has none) and a network type name (its network has none)
        context.sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Time start = new Time();
        start.setToNow();
        b report = new b(context, start);
        report.a("gunplablog");
        report.b("http://example.com/page");
        report.a(Collections.singletonMap("screen", "main"));
        RuntimeException th = new RuntimeException("banner failed");
        th.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("com.kakao.adfit.ads.Example", "load", "Example.java", 42)});
        for (Map.Entry<o, String> field : report.a(th).entrySet()) {
            System.out.println(field.getKey() + ": " + field.getValue());
        }
    }
}
