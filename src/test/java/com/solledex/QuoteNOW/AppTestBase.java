package com.solledex.QuoteNOW;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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

	/** Stores the notices as read, so that no unread notice moves the start page to Notice at a time that varies. */
	protected static void noticesRead() {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.APP_CONFIG, 0).edit()
				.putLong(AppConfig.NoticeReadDate, System.currentTimeMillis()).commit();
	}

	/** Starts the program at AppMain and follows it to the home screen, until its tabs are set. */
	protected ImprovedGridActivity startHome() throws Exception {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		final ImprovedGridActivity home = launch(nextStarted(main));
		waitFor("the home tabs", () -> home.pagerAdapter != null);
		return home;
	}

	/** Selects the home tab of that tag and returns its page. */
	protected static View tab(ImprovedGridActivity home, String tag) {
		int pos = home.pagerAdapter.getPositionByTag(tag);
		home.getSupportActionBar().getTabAt(pos).select();
		waitFor(tag, () -> home.pager.getCurrentItem() == pos && home.pagerAdapter.getFragment(pos).getView() != null);
		return home.pagerAdapter.getFragment(pos).getView();
	}

	protected static void waitShows(TextView v, String text) {
		waitFor("'" + text + "'", () -> text.equals(v.getText().toString()));
	}

	/** The alert showing that message. */
	protected static AlertDialog alert(String message) {
		AlertDialog[] d = new AlertDialog[1];
		waitFor("the alert " + message, () -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof AlertDialog && x.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) x).getMessage()))) d[0] = (AlertDialog) x;
			return d[0] != null;
		});
		return d[0];
	}

	protected static void confirm(String message) {
		alert(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The server's rows of that table for this login. */
	protected static List<Map<String, String>> mine(String table, String login) {
		List<Map<String, String>> out = new ArrayList<>();
		synchronized (server) {
			for (Map<String, String> r : server.table(table)) if (login.equals(r.get("Login_ID"))) out.add(r);
		}
		return out;
	}
}
