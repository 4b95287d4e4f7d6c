package com.solledex.QuoteNOW;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

import standin.StandInServer;

/** Starts the stand-in server once per sandbox and drives the app from AppMain, as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's image caches write and read real PNGs
public abstract class AppTestBase {

	protected static StandInServer server;

	@Before
	public void startServer() throws IOException {
		// the app's caches go to the SD card: one folder for all tests, since image tasks may outlive their test
		ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "sdcard").toAbsolutePath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty("quotenow.server.url", server.url());
		}
	}

	/** Idles the main looper until the condition holds; the app's tasks and threads call the server for real. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("an activity started from " + from.getLocalClassName(), new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	/** Starts the program at AppMain and follows it to the home screen. */
	protected ImprovedGridActivity startHome() throws Exception {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		return launch(nextStarted(main));
	}
}
