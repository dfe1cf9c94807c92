/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a container that shows either the
 * gallery or the settings fragment. On create it sets up analytics, may launch the setup wizard,
 * runs picture cleanup and shows the gallery unless state is being restored. Every resume cleans
 * up again, then checks the camera permission and, only once that is held, asks for device admin
 * through a dialog. A drawer item either swaps the fragment and becomes the checked item, or
 * starts an action such as a wizard, feedback mail, store page or uninstall without changing the
 * selection. The permission and admin dialogs are kept in fields so they can be cancelled on pause
 * or before a new one is built.
 */
package org.torvotro.intruderselfie.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.torvotro.intruderselfie.PictureCleaner;
import org.torvotro.intruderselfie.R;
import org.torvotro.intruderselfie.receiver.FailedPasswordDeviceAdminReceiver;
import org.torvotro.intruderselfie.service.PictureTakerService;
import org.torvotro.intruderselfie.util.PermissionUtil;

public class MainActivity extends android.support.v7.app.e implements
		NavigationView.OnNavigationItemSelectedListener {

	private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set in initAnalytics during onCreate; the drawer handler logs click events through it, so it
     * must exist before any item can be selected.
     */
    private FirebaseAnalytics analytics;

	private NavigationView navigationView;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	/**
	 * Kept so the dialog can be cancelled in onPause or before the same dialog is built again,
	 * which stops copies from piling up across resumes.
	 */
	private Dialog permissionDialog;
	/**
	 * Same role as permissionDialog, for the device admin request.
	 */
	private Dialog adminDialog;
	/**
	 * Id of the drawer item whose screen is shown. It starts at 0, so the first selection of any
	 * real item always runs its action; items that only launch something leave it unchanged.
	 */
	private int selectedItemId;

	/**
	 * Hidden and shown by setFullScreen and assigned in onCreate before the first showFragment,
	 * which calls setFullScreen.
	 */
	private Toolbar toolbar;

	// Should only be used as a workaround for the back button
	private Fragment currentFragment;

	/**
	 * Replaces whatever is in the container with f and always leaves full screen, so a gallery
	 * left in full screen does not hide the toolbar of the next screen. Keeping f lets
	 * onBackPressed ask the gallery to leave full screen first.
	 */
	private void showFragment(final Fragment f) {
		currentFragment = f;
		getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
		setFullScreen(false);
	}

	/**
	 * Reads two flags: whether the tutorial wizard should show, and show_sync, which defaults to
	 * false. The sync-only wizard starts and the flag is set only when both are false; once set,
	 * later calls start nothing.
	 */
	private void maybeShowWizard() {
		final boolean showTutorial = MyWizardActivity.shouldShowWizard(this, MyWizardActivity.PREF_SHOULD_SHOW);
		final boolean showSync = SettingsFragment.getPreferences(this).getBoolean("show_sync", false);
		if (!showTutorial && !showSync) {
			startSyncWizard();
			markSyncWizardShown();
		}
	}

	/**
	 * Stores show_sync as true in the settings preferences; apply writes in the background without
	 * blocking.
	 */
	private void markSyncWizardShown() {
		SettingsFragment.getPreferences(this).edit().putBoolean("show_sync", true).apply();
	}
	
	private void initAnalytics() {
		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);
        // Both values are in milliseconds: sessions under one second are not counted, and a
        // session ends after 30 seconds without activity.
        analytics.setMinimumSessionDuration(1000);
        analytics.setSessionTimeoutDuration(30000);
	}

	/*
	 * Marshmallow specific methods
	 */

	private boolean checkPermissions() {
		// A dialog left from an earlier resume is cancelled before deciding again.
		dismissPermissionDialog();

		// Only the camera permission is tested below; the storage permissions are listed so the
		// rationale check covers all three together.
		String[] permissions = new String[] { //
		Manifest.permission.CAMERA, //
		Manifest.permission.WRITE_EXTERNAL_STORAGE, //
		Manifest.permission.READ_EXTERNAL_STORAGE };

		boolean granted = true;

		// When camera is missing, a rationale dialog explains and offers to ask again if the
		// system says one should be shown; otherwise the system request starts at once. Either way
		// false is returned, so onResume skips the admin step until a later resume finds the
		// permission.
		if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
			// Request missing permissions
			if (PermissionUtil.shouldShowRationale(this, permissions)) {
				showPermissionDeniedDialog();
			} else {
				requestCameraPermissions();
			}
			granted = false;
		}

		return granted;
	}

	private void requestCameraPermissions() {
		String[] permissions = new String[] { //
		Manifest.permission.CAMERA, //
		Manifest.permission.WRITE_EXTERNAL_STORAGE, //
		Manifest.permission.READ_EXTERNAL_STORAGE };
		// Request code 1 is the one matched in onRequestPermissionsResult.
		PermissionUtil.requestPermissions(this, 1, permissions);
	}
	
	private void showPermissionDeniedDialog() {
		dismissPermissionDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.a(R.string.dlg_tit_perm_denied);
		builder.b(R.string.dlg_msg_perm_denied);
		builder.a(false);
		// Cancel closes the activity, while OK below asks for the permissions again.
		builder.b(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		});
		builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				requestCameraPermissions();
			}
		});
		// The resulting dialog is stored so dismissPermissionDialog can cancel it.
		permissionDialog = builder.c();
	}

	/**
	 * Does nothing when no dialog exists or it is not on screen, so it can be called freely.
	 */
	private void dismissPermissionDialog() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.cancel();
		}
	}
	
	private void dismissAdminDialog() {
		if (adminDialog != null && adminDialog.isShowing()) {
			adminDialog.cancel();
		}
	}

	/**
	 * Does nothing when the receiver is already an active admin. Otherwise the dialog's single
	 * button opens the system add-device-admin screen for this app's receiver with request code 1,
	 * whose result onActivityResult only logs.
	 */
	private void requestDeviceAdmin() {
		dismissAdminDialog();
		if (!FailedPasswordDeviceAdminReceiver.isAdminActive(this)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.a(R.string.dlg_tit_req_device_admin);
			builder.b(R.string.dlg_msg_req_device_admin);
			builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					Log.d(TAG, "Requesting Devicemanager");
					final ComponentName adminName = FailedPasswordDeviceAdminReceiver.getAdminComponent(MainActivity.this);

					Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminName);
					startActivityForResult(i, 1);
				}
			});
			builder.a(false);
			adminDialog = builder.c();
		}
	}

	/*
	 * Drawer methods
	 */
	
	private void showFeedbackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.a(R.string.feedback);
		final EditText input = new EditText(this);
		input.setLayoutParams(new LinearLayout.LayoutParams(//
				LinearLayout.LayoutParams.MATCH_PARENT, //
				LinearLayout.LayoutParams.MATCH_PARENT));
		builder.b(input);

		builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String text = input.getText().toString();
				// Splitting on single spaces must give at least five pieces: "a b c d e" passes,
				// while four words show a short Snackbar and send nothing. Consecutive spaces
				// produce empty pieces that also count toward the five.
				if (text.split(" ").length < 5) {
					Snackbar.make(findViewById(android.R.id.content), "Feedback too short, minimum 5 words", Snackbar.LENGTH_SHORT)
							.a();
				} else {
					// sendFeedbackEmail does nothing when no mail app can take the intent.
					sendFeedbackEmail(new String[] { "feedback@mail.example" }, "IntruderSelfie Feedback", text);
				}
			}
		});
		builder.b(android.R.string.cancel, null);
		builder.c();
	}

	/**
	 * The sync_only extra makes the wizard show only its Drive sync page.
	 */
	private void startSyncWizard() {
		Intent i = new Intent(this, MyWizardActivity.class);
		i.putExtra("sync_only", true);
		startActivity(i);
	}
	/**
	 * An app with an active device admin cannot be uninstalled, so admin is dropped first. The
	 * uninstall screen is posted to the main thread's queue, so it starts after the current drawer
	 * callback returns.
	 */
	private void uninstallApp() {
		removeDeviceAdmin();
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				final Uri packageUri = Uri.parse("package:" + getPackageName());
				final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
				startActivity(uninstallIntent);
			}
		});

	}

	/**
	 * Returns true when no admin is active afterwards: at once if none was active, else whether
	 * the removal shows when checked right after it.
	 */
	private boolean removeDeviceAdmin() {
		final ComponentName adminName = new ComponentName(this, FailedPasswordDeviceAdminReceiver.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.isAdminActive(adminName)) {
			dpm.removeActiveAdmin(adminName);
			return !dpm.isAdminActive(adminName);
		}
		return true;
	}

	private void rateApp() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		// The store link opens only if some activity can handle it, so on a device without a store
		// app nothing happens instead of a crash.
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
			startActivity(intent);
		}
	}

	private void showMoreFromDeveloper() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
		// Same guard as rateApp, for the developer's store listing.
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
			startActivity(intent);
		}
	}

	public void sendFeedbackEmail(String[] emails, String subject, String message) {
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		mailIntent.setData(Uri.parse("mailto:"));
		mailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, message);
		// resolveActivity gives null when no app handles mailto, and then nothing is started.
		if (mailIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mailIntent);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// Reselecting the item already shown skips the switch and only records and re-checks it.
		// Action-only items return false, leaving selectedItemId and the checked item as they
		// were; gallery and settings break out to be recorded below.
		if (itemId != selectedItemId) {
			switch (itemId) {
			case R.id.nav_tutorial:
				analytics.logEvent("click_tutorial", null);
				MyWizardActivity.show(this, MyWizardActivity.class, true);
				// Won't change selectedItemId
				return false;
			case R.id.nav_sync:
				analytics.logEvent("click_sync", null);
				startSyncWizard();
				return false;
			case R.id.nav_gallery:
				showFragment(new GalleryFragment());
				break;
			case R.id.nav_feedback:
				analytics.logEvent("click_feedback", null);
				showFeedbackDialog();
				return false;
			case R.id.nav_rate:
				rateApp();
				return false;
			case R.id.nav_more_from_developer:
				showMoreFromDeveloper();
				return false;
			case R.id.nav_settings:
				showFragment(new SettingsFragment());
				break;
			case R.id.nav_uninstall:
				analytics.logEvent("click_uninstall", null);
				uninstallApp();
				// Won't change selectedItemId
				return false;
			}
		}
		// Reached for gallery, settings, any id not in the switch, and any reselection.
		selectedItemId = itemId;
		drawerLayout.b();
		// We'll alter the state of the menu by ourselves
		item.setChecked(true);
		return true;
	}

	/*
	 * Fullscreen methods
	 */

	public void setFullScreen(final boolean fullScreen) {
		Log.d(TAG, "SetFullScreen: " + fullScreen);
		// Starts from the current flags so only the bits below change. Entering hides the
		// navigation and status bars, and sticky immersive lets a swipe show them briefly before
		// they hide again; leaving clears the same bits. Each flag is gated by the API level that
		// introduced it: 14, 16 and 19.
		int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();

		if (fullScreen) {
			// Hide the layout
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
		}
		// Layout-stable is cleared in both modes.
		newUiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

		if (fullScreen) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Activity and Fragment Lifecycle methods
	 */

	@Override
	protected void onActivityResult(int request, int response, Intent intent) {
		super.onActivityResult(request, response, intent);
		// The wizard was started with REQUEST_WIZARD. Any result other than RESULT_OK for that
		// code closes this activity.
		if (request == MyWizardActivity.REQUEST_WIZARD && response != Activity.RESULT_OK) {
			// the wizard was canceled
			finish();
		}

		// Request code 1 is the admin request from requestDeviceAdmin. Its result is only logged;
		// onResume asks again while admin stays inactive.
		switch (request) {
		case 1:
			if (response == Activity.RESULT_OK) {
				Log.d(TAG, "Admin enabled");
			} else {
				Log.d(TAG, "Admin canceled");

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first lets the gallery leave full screen; exitFullscreen returning true means it
		// used up the press.
		if (currentFragment instanceof GalleryFragment && ((GalleryFragment) currentFragment).exitFullscreen()) {
			return;
		}

		// With no drawer set up, the press is ignored.
		if (drawerLayout == null) {
			return;
		}

		if (drawerLayout.g(Gravity.LEFT)) {
			drawerLayout.f(Gravity.LEFT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics has to be ready before anything logs to it.
		initAnalytics();

		// maybeShowWizard runs before markSyncWizardShown, so on a first launch it still sees
		// show_sync as false. After this line the flag is true and later launches skip the
		// sync-only wizard.
		maybeShowWizard();
		MyWizardActivity.show(this, MyWizardActivity.class);
		markSyncWizardShown();

		// Clean up and init
		PictureCleaner.cleanup(this);
		setContentView(R.layout.activity_main);

		// COMPONENTS
		toolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);

		navigationView = findViewById(R.id.main_nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		drawerLayout = findViewById(R.id.drawer_layout);

		// Set up drawer toggle
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.a();

		// Only on a fresh start; after recreation the fragment manager restores the previous
		// fragment, and a new one would replace it.
		if (savedInstanceState == null) {
			showFragment(new GalleryFragment());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// No menu is inflated here, yet true still lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.action_debug:
			// The debug item starts the picture-taking service directly.
			startService(new Intent(this, PictureTakerService.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dialogs are cancelled on pause; onResume builds them again while they are still needed.
		dismissAdminDialog();
		dismissPermissionDialog();
	}

	/*
	 * Marshmallow specific methods
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1:
			// Only the first result is checked, which is the camera because
			// requestCameraPermissions lists it first. An empty array, as when the request is
			// interrupted, shows nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				showPermissionDeniedDialog();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		PictureCleaner.cleanup(this);

		// Permissions come before admin: the admin dialog is requested only on a resume where the
		// camera is already granted. Cleanup runs on every resume as well as in onCreate.
		if (checkPermissions()) {
			requestDeviceAdmin();
		}
	}

}
