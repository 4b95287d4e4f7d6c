/*
 * Application subclass that lazily builds one analytics Tracker for the fixed property ID and
 * returns that same instance on every later call.
 */
package com.solledex.QuoteNOW;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Global extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static final String PROPERTY_ID = "UA-00000000-1";

	private Tracker mTracker = null;

	/**
	 * Synchronized so two simultaneous first calls cannot each build a tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		}
		return mTracker;
	}
}
