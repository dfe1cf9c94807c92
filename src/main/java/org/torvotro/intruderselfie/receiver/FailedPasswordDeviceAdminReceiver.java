/*
 * Device admin receiver whose onPasswordFailed starts PictureTakerService, so each failed unlock
 * leads to one picture attempt. getAdminComponent names this receiver for DevicePolicyManager, and
 * isAdminActive asks whether the user has turned it on.
 */
package org.torvotro.intruderselfie.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.torvotro.intruderselfie.service.PictureTakerService;

/** The app's device admin: takes a picture on each failed unlock. */
public class FailedPasswordDeviceAdminReceiver extends DeviceAdminReceiver {

	public static ComponentName getAdminComponent(Context context) {
		return new ComponentName(context, FailedPasswordDeviceAdminReceiver.class);
	}

	public static boolean isAdminActive(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(getAdminComponent(context));
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		Log.d("AdminReceiver", "Unlock failed");
		// The camera work is left to the service, which stops itself when the picture is saved or
		// fails.
		context.startService(new Intent(context, PictureTakerService.class));
	}
}
