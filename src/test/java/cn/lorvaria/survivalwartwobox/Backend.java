package cn.lorvaria.survivalwartwobox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Test side of the stand-in backend: starts it and points the JVM's http proxy at it, and lets a test
 * wait for answers that arrive on Volley's threads and are delivered through the paused main looper.
 */
public final class Backend {

	private Backend() {
	}

	public static void start() {
		int port = StandInServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the http proxy at a closed port, so every request fails at once; start() puts the stand-in back. */
	public static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	/** Idles the main looper until the condition holds or 15 s have passed; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Answers are posted to the paused main looper and run only when it is idled here;
			// without this no callback would reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the deadline, so one that becomes true on the last
			// pass still counts as met.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the runner can see it, and the wait counts as
				// failed.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Idles the main looper for a second, so that answers still on their way arrive before a test checks what came. */
	public static void settle() {
		long until = System.currentTimeMillis() + 1000;
		// The condition depends only on time, so this returns after about a second, with the
		// looper idled the whole while.
		waitFor(() -> System.currentTimeMillis() > until);
	}
}
