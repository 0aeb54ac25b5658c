package com.obsalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.obsalio.stub.ShopServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The shop server stand-in, started once in this process before the app's Config is read, and
 * the waits that let the app's background requests land.
 */
public class Shop {
	private static ShopServer server;

	/** The stand-in, its state back to the data file's. */
	public static synchronized ShopServer server() {
		try {
			if (server == null) {
				server = new ShopServer(new File("stubs/shop-data.json"));
				server.start(0);
				System.setProperty("obsalio.url", server.baseUrl());
			}
			settle();
			server.state.reset();
			// The device's storage, where the app caches first pages.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets requests a previous test left in flight end before this one starts, so their replies
	 * reach neither this test's screens nor the state it starts from.
	 */
	private static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		do {
			Thread.sleep(50);
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException leftover) {
				// A reply for a screen of a test that has ended.
			}
		} while (!server.quietFor(300) && System.currentTimeMillis() < end);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
		ShadowToast.reset();
	}

	/** Runs the main looper until {@code done} holds, for thirty seconds at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets {@code ms} of main-looper time pass (delayed posts such as a list's refresh). */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
