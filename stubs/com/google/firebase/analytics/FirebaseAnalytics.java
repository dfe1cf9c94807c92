// Stand-in for Firebase analytics: only logs the events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void setMinimumSessionDuration(long millis) {
	}

	public void setSessionTimeoutDuration(long millis) {
	}

	public void logEvent(String name, Bundle params) {
		// Only written to the log here; Firebase sends events on for reporting.
		Log.i("FirebaseAnalytics", "Event: " + name + " " + params);
	}
}
