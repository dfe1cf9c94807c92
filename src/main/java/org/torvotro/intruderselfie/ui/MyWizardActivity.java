/*
 * Builds the app's setup wizard as a sequence of pages on top of the library's WizardActivity.
 * With the sync_only extra it shows just the Drive sync page; otherwise it shows welcome,
 * permissions (only on Android 6.0 and later, where runtime permissions exist), device admin and
 * Drive sync, in that order. The admin and permission pages count as complete only when the system
 * reports the grant, and skip themselves when entered from the back while already granted.
 */
package org.torvotro.intruderselfie.ui;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.torvotro.androidwizard.WizardActivity;
import org.torvotro.androidwizard.WizardFragment;
import org.torvotro.intruderselfie.R;
import org.torvotro.intruderselfie.receiver.FailedPasswordDeviceAdminReceiver;

public class MyWizardActivity extends WizardActivity {

	@Override
	protected void onActivityResult(int request, int response, Intent intent) {
		super.onActivityResult(request, response, intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.d("Wizard", "OnCreate");
		super.onCreate(savedInstanceState);

		// Only whether the extra is present is tested, so even a false value selects the sync-only
		// path.
		if (getIntent() != null && getIntent().hasExtra("sync_only")) {
			addFragment(DriveSyncWizardFragment.class);
		} else {
			addFragment(WelcomeWizardFragment.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				addFragment(PermissionsWizardFragment.class);
			}
			addFragment(DeviceAdminWizardFragment.class);
			addFragment(DriveSyncWizardFragment.class);
		}

	}

	public static class WelcomeWizardFragment extends WizardFragment {

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setTitle(R.string.wizard_tit_welcome);
			return inflater.inflate(R.layout.wizard_welcome, null);
		}

	}

	public static class DeviceAdminWizardFragment extends WizardFragment {

		/**
		 * Asks the receiver for the live admin state each time instead of caching it, so returning
		 * from the system screen is seen.
		 */
		private boolean isDeviceAdminEnabled() {
			return FailedPasswordDeviceAdminReceiver.isAdminActive(getActivity());
		}

		private boolean isUnderstandChecked() {
			CheckBox chk = getView().findViewById(R.id.understand);
			return chk.isChecked();
		}

		/**
		 * The page is complete only when admin is active and the box is ticked, while each control
		 * is marked on its own. Once admin is active the checkbox is disabled, so it can no longer
		 * be unticked.
		 */
		@Override
		protected void checkComplete() {
			boolean adminEnabled = isDeviceAdminEnabled();
			boolean understand = isUnderstandChecked();
			boolean completed = adminEnabled && understand;
			setPageComplete(completed);
			setComplete(R.id.understand, understand);
			setComplete(R.id.wizard_b_admin, adminEnabled);
			if (adminEnabled) {
				disableView(R.id.understand);

			}
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setTitle(R.string.wizard_tit_device_admin);
			View rl = inflater.inflate(R.layout.wizard_device_admin, null);
			rl.findViewById(R.id.wizard_b_admin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							FailedPasswordDeviceAdminReceiver.getAdminComponent(getActivity()));
					// Request code 37881 is issued from the fragment, so the result comes back to
					// it. checkComplete reads the admin state directly instead of using this
					// result.
					startActivityForResult(intent, 37881);
				}
			});
			// Ticking or unticking the box checks the page again.
			rl.findViewById(R.id.understand).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkComplete();
				}
			});
			return rl;
		}

		@Override
		public void onEnterFromBack() {
			// Entering this page from the back while admin is already active skips it.
			if(isDeviceAdminEnabled()) {
				skip();
			}
		}
	}

	public static class PermissionsWizardFragment extends WizardFragment {

		/**
		 * Complete means camera and write storage are granted; the read permission that the button
		 * also requests is not part of this test.
		 */
		public static boolean hasAllPermissions(Context c) {
			return hasPermission(c, Manifest.permission.CAMERA) && //
					hasPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		public static boolean hasPermission(Context c, String permission) {
			return android.support.v4.content.b.b(c, permission) == PackageManager.PERMISSION_GRANTED;
		}

		private Button permissionButton;

		@Override
		protected void checkComplete() {
			// The page and its button are marked complete together, from the same permission
			// check.
			boolean complete = hasAllPermissions(getActivity());
			setPageComplete(complete);
			setComplete(R.id.wizard_b_perms, complete);
		}

		@Override
		protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setTitle(R.string.wizard_tit_perms);
			View rl = inflater.inflate(R.layout.wizard_perms, null);
			permissionButton = rl.findViewById(R.id.wizard_b_perms);
			permissionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] permissions = new String[]{

							Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					// Request code 0; the fragment's own requestPermissions sends the result back
					// to this fragment.
					requestPermissions(permissions, 0);
				}
			});
			return rl;
		}

		@Override
		public void onEnterFromBack() {
			// Entering from the back while both permissions are held skips the page.
			if (hasAllPermissions(getActivity())) {
				skip();
			}
		}
	}

}
