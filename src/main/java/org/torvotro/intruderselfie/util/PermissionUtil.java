package org.torvotro.intruderselfie.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		// Any result but PERMISSION_GRANTED, denied included, counts as missing.
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** True when the system asks for a rationale for any of the permissions. */
	public static boolean shouldShowRationale(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			// Stops at the first permission that needs a rationale; an empty array gives false.
			if (activity.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}

	public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
		// Argument order is swapped from this method's to the framework's.
		activity.requestPermissions(permissions, requestCode);
	}
}
