package org.torvotro.intruderselfie.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.torvotro.intruderselfie.service.PictureTakerService;

/** The app's device admin: takes a picture on each failed unlock. */
public class FailedPasswordDeviceAdminReceiverReceiver extends DeviceAdminReceiver {

	public static ComponentName getAdminComponent(Context context) {
		return new ComponentName(context, FailedPasswordDeviceAdminReceiverReceiver.class);
	}

	public static boolean isAdminActive2(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(getAdminComponent(context));
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		Log.d("AdminReceiver", "Unlock failed");
		context.startService(new Intent(context, PictureTakerService.class));
	}
}
