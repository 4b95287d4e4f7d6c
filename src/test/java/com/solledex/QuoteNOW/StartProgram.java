/*
 * Walks the app from its splash screen to every home tab and reports each screen. AppMain is
 * built, the activity it starts is launched as the home screen, and each action bar tab is
 * selected in turn. show numbers each screen through the screen counter, prints the visible texts
 * that collect gathers plus any dialog still showing, and writes the drawn bitmap as a numbered
 * PNG.
 */
package com.solledex.QuoteNOW;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.app.ActionBar;
import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

/**
 * The README's start command (mvn test -Dtest=StartProgram): starts the stand-in server, launches AppMain in
 * Robolectric, follows it to the home screen and prints what each screen shows; saves a PNG per screen under
 * target/screens when native graphics can draw it.
 */
public class StartProgram extends AppTestBase {

	/**
	 * Counts the screens shown so far; show increments it first, so the first screen is 1 and is
	 * saved as 01.png.
	 */
	private int screen;

	@Test
	public void run() throws Exception {
		System.out.println("Stand-in server: " + server.url());
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		show(main, "splash");
		final ImprovedGridActivity home = launch(nextStarted(main));
		waitFor("the home tabs", new Callable<Boolean>() {
			public Boolean call() {
				return home.getSupportActionBar().getTabCount() > 0;
			}
		});
		ActionBar bar = home.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.getTabAt(i).select();
			// Each round idles the main looper 200 ms of simulated time and sleeps 100 ms of real
			// time, so 15 rounds give 3 s simulated and 1.5 s real.
			for (int t = 0; t < 15; t++) { // let the page's server calls and the pager's scroll finish
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(100);
			}
			show(home, "tab " + bar.getTabAt(i).getText());
		}
	}

	private void show(Activity activity, String name) {
		screen++;
		System.out.println("\n== Screen " + screen + ": " + activity.getClass().getSimpleName() + " (" + name + ")");
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, so a view that is not yet laid out
		// still gets a 1 by 1 bitmap.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp)); // drawing also ends the pager's scroll to the selected page
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(texts.length() > 0 ? texts : "   (no text)");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder d = new StringBuilder();
			collect(dialog.getWindow().getDecorView(), d);
			System.out.println("   dialog:\n" + d);
		}
		try {
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", screen)));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Throwable t) {
			System.out.println("   (no picture: " + t + ")");
		}
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0 && v.isShown())
				out.append("   ").append(t.toString().trim().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				// A ViewPager keeps neighbouring pages as children, and only the child whose left
				// edge equals the pager's scroll offset is on screen, so text from the pages
				// beside it is left out.
				if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) collect(child, out); // the page on screen
			}
	}
}
