package com.obsalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.obsalio.stub.ShopServer;

import org.robolectric.shadows.ShadowEnvironment;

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
			server.state.reset();
			// The device's storage, where the app caches first pages.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until {@code done} holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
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
