package com.rallevio.gunplablog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Waits for the screens' worker threads, and starts the stand-in search server of stubs/ once.
 */
public class TestSupport {

	public static final String API_URL = "gunplablog.api.url";

	private static String serverUrl;

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * Starts a screen while the stand-in holds back its answers: the first result's handler reads
	 * svSearch, which only the options menu sets.
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		synchronized (Class.forName("SearchServer")) {
			return Robolectric.buildActivity(type, intent).setup().get();
		}
	}

	/** Starts the stand-in server on a free port and points the app's requests at it. */
	public static synchronized String startServer() throws Exception {
		if (serverUrl == null) {
			HttpServer server = (HttpServer) Class.forName("SearchServer").getMethod("start", int.class).invoke(null, 0);
			serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty(API_URL, serverUrl);
		return serverUrl;
	}
}
