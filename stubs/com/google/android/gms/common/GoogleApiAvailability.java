// Stand-in for Play services' GoogleApiAvailability: the dialog names the error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
	public static GoogleApiAvailability a() {
		return new GoogleApiAvailability();
	}

	public Dialog a(Activity activity, int errorCode, int requestCode) {
		// No action button here; Play services' dialog offers one to resolve the error.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
