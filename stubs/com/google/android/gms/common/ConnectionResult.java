// Stand-in for Play services' ConnectionResult; the stand-in's connection never fails.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int c() {
		return errorCode;
	}

	/** Whether the error has a resolution: none has. */
	public boolean a() {
		// Always false in this stub; Play services gives true when a resolution intent exists.
		return false;
	}

	public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("No resolution");
	}
}
