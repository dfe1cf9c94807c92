/*
 * Robolectric tests that drive MainActivity, the gallery, the device-admin receiver,
 * PictureTakerService and MyWizardActivity through clicks and framework shadows. Before each test
 * the wizard is marked seen, show_sync is true and CAMERA is granted. Helpers click dialog buttons
 * and drawer rows and then idle the main looper, so posted work has run before the asserts.
 * failUnlock and runStartedService build whatever service was last started and run one start
 * command; the wizard helpers keep the built controller, so returnToWizard can pause and resume
 * it, which reruns each page's checkComplete.
 */
package org.torvotro.intruderselfie;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.torvotro.intruderselfie.receiver.FailedPasswordDeviceAdminReceiver;
import org.torvotro.intruderselfie.service.PictureTakerService;
import org.torvotro.intruderselfie.ui.DriveSyncWizardFragment;
import org.torvotro.intruderselfie.ui.GalleryFragment;
import org.torvotro.intruderselfie.ui.MainActivity;
import org.torvotro.intruderselfie.ui.MyWizardActivity;
import org.torvotro.intruderselfie.ui.SettingsFragment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same folder the service writes and listPictures reads, so file counts here show the
	 * service's output.
	 */
	private final File pictures = PictureTakerService.getPictureDir(app);
	private MainActivity activity;
	private ActivityController<?> controller;

	@Before
	public void wizardsShownAndCameraGranted() {
		// Marks the wizard as seen so launch() doesn't start it; firstLaunchRunsTheWholeWizardOnce
		// clears this again.
		SettingsFragment.getPreferences(app).edit().putBoolean("org.torvotro.wizardpager.pref.should_show", false)
				.putBoolean("show_sync", true).commit();
		shadowOf(app).grantPermissions(CAMERA);
	}

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as fragment transactions and posted click
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setAdminActive() {
		shadowOf(app.getSystemService(DevicePolicyManager.class))
				.setActiveAdmin(FailedPasswordDeviceAdminReceiver.getAdminComponent(app));
	}

	private static AlertDialog click(int button) {
		// Takes the newest dialog, so a click always goes to the one shown last.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
		// Returned after the click, so callers can still read its title.
		return dialog;
	}

	private ViewGroup openDrawer() {
		ViewGroup toolbar = activity.findViewById(R.id.main_toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			// Clicks every ImageButton child of the toolbar, which includes its navigation button.
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		return activity.findViewById(R.id.main_nav_view);
	}

	private void tapItem(int index) {
		// Rows go by menu position because the stub NavigationView adds one TextView per menu item
		// in menu order.
		openDrawer().getChildAt(index).performClick();
		idle();
	}

	private boolean shown(int viewId) {
		return activity.findViewById(viewId).isShown();
	}

	private Object shownFragment() {
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void install(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		// A resolver in another package makes queries for this intent find an activity, so the app
		// goes ahead and starts it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private void failUnlock() throws Exception {
		new FailedPasswordDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED));
		runStartedService();
	}

	private void runStartedService() throws Exception {
		// Runs one start command, start ID 1, with the intent that was last started, then waits 5
		// ms before the caller counts files.
		Robolectric.buildService(PictureTakerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Thread.sleep(5);
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// ShadowCamera answers getNumberOfCameras and getCameraInfo from what is added here, which
		// decides what findFrontCamera finds.
		ShadowCamera.addCameraInfo(id, info);
	}

	@Test
	public void launchShowsToolbarEmptyGalleryAndADrawerThatBackCloses() {
		activity = launch();
		assertTrue(shown(R.id.gallery_empty));
		assertFalse(shown(R.id.main_nav_view));
		// 8 rows, one for each item of the drawer menu.
		assertEquals(8, openDrawer().getChildCount());
		assertTrue(shown(R.id.main_nav_view));
		activity.onBackPressed();
		assertFalse(shown(R.id.main_nav_view));
		// The first Back only closes the drawer; the activity keeps running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void deniedCameraAsksAgainOrCloses() {
		shadowOf(app).denyPermissions(CAMERA);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = (MainActivity) controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(CAMERA, request.requestedPermissions[0]);
		// -1 is PERMISSION_DENIED; the denied dialog's positive button must ask again, so the last
		// request is a new object.
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { -1 });
		assertEquals(app.getString(R.string.dlg_tit_perm_denied), shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getTitle());
		assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
		// With a rationale now due, resuming reruns the check and the dialog's negative button
		// must close the app.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
		controller.pause().resume();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void grantedCameraWithoutAdminAsksForDeviceAdmin() {
		activity = launch();
		// CAMERA granted but no admin active, so the first dialog asks for device admin and its
		// positive button starts ACTION_ADD_DEVICE_ADMIN naming this app's receiver.
		assertEquals(app.getString(R.string.dlg_tit_req_device_admin), shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getTitle());
		Intent started = nextStarted();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started.getAction());
		assertEquals(FailedPasswordDeviceAdminReceiver.getAdminComponent(app),
				started.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
	}

	@Test
	public void drawerItemsDoTheirJobs() {
		// With admin active and CAMERA granted, launch shows no dialog before the drawer is used.
		setAdminActive();
		activity = launch();
		tapItem(1);
		assertTrue(shownFragment() instanceof SettingsFragment);
		assertFalse(shown(R.id.main_nav_view));
		tapItem(0);
		assertTrue(shownFragment() instanceof GalleryFragment);
		tapItem(2);
		Intent tutorial = nextStarted();
		assertEquals(MyWizardActivity.class.getName(), tutorial.getComponent().getClassName());
		// The tutorial item starts the full wizard; item 3 adds sync_only to start only the drive
		// page.
		assertFalse(tutorial.hasExtra("sync_only"));
		tapItem(3);
		assertTrue(nextStarted().hasExtra("sync_only"));
		// The store item starts nothing until a handler for the market link is installed, then
		// views that link.
		tapItem(5);
		assertNull(nextStarted());
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		install(store);
		tapItem(5);
		assertEquals(store.getData(), nextStarted().getData());
		// The last item turns the admin off before starting the uninstall screen.
		tapItem(7);
		assertFalse(FailedPasswordDeviceAdminReceiver.isAdminActive(app));
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, nextStarted().getAction());
	}

	private void sendFeedback(String text) {
		tapItem(4);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void feedbackNeedsFiveWords() {
		activity = launch();
		install(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		// Four words are refused with a toast and start nothing; five start the mail intent
		// carrying the text.
		sendFeedback("too few words here");
		assertEquals("Feedback too short, minimum 5 words", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		sendFeedback("the app works well here");
		assertEquals("the app works well here", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void failedUnlocksAndTheDebugItemLeavePictures() throws Exception {
		// With only a back camera findFrontCamera throws, so no file is written.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		failUnlock();
		assertEquals(0, pictures.list().length);
		// Once a front camera exists, each failed unlock adds one file, and the debug menu item
		// starts the same service for a third.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		failUnlock();
		assertEquals(1, pictures.list().length);
		failUnlock();
		assertEquals(2, pictures.list().length);
		launch().onOptionsItemSelected(new RoboMenuItem(R.id.action_debug));
		runStartedService();
		assertEquals(3, pictures.list().length);
	}

	private File picture(String name, long daysOld) throws Exception {
		File file = new File(pictures, name);
		file.createNewFile();
		// 86400000 ms is one day, so the files are 31, 29 and 0 days old, and only the 31-day one
		// is past the 30-day cutoff.
		file.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
		return file;
	}

	@Test
	public void galleryDropsPicturesOlderThan30DaysAndShowsTheRestNewestFirst() throws Exception {
		File old = picture("old.jpg", 31);
		File older = picture("older.jpg", 29);
		File newer = picture("newer.jpg", 0);
		// Invalid data now fails to decode, so the empty files take showPicture's ColorDrawable
		// placeholder.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		activity = launch();
		// The 31-day file is gone by the time launch returns, and the grid lists only the other
		// two, newest first.
		assertFalse(old.exists());
		GridView grid = activity.findViewById(R.id.gallery_grid);
		assertEquals(2, grid.getCount());
		assertEquals(newer, grid.getAdapter().getItem(0));
		assertEquals(older, grid.getAdapter().getItem(1));
		grid.performItemClick(null, 0, 0);
		assertTrue(shown(R.id.gallery_full));
		assertTrue(((ImageView) activity.findViewById(R.id.gallery_full)).getDrawable() instanceof ColorDrawable);
		// Full-screen mode hides the toolbar.
		assertFalse(shown(R.id.main_toolbar));
		// The first Back only leaves the full picture; the second finishes the activity.
		activity.onBackPressed();
		assertFalse(shown(R.id.gallery_full));
		assertTrue(shown(R.id.main_toolbar));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsSwitchStoresDriveSync() {
		String key = app.getString(R.string.pref_key_drive);
		SettingsFragment.getPreferences(app).edit().putBoolean(key, true).commit();
		activity = launch();
		tapItem(1);
		assertTrue(((SwitchPreference) ((PreferenceFragment) shownFragment()).findPreference(key)).isChecked());
		((PreferenceFragment) shownFragment()).getListView().performItemClick(null, 0, 0);
		assertFalse(SettingsFragment.getPreferences(app).getBoolean(key, true));
	}

	private static final int NEXT = org.torvotro.androidwizard.R.id.wizard_next;
	private static final int BACK = org.torvotro.androidwizard.R.id.wizard_back;
	private Activity wizard;

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(MyWizardActivity.class, intent).setup();
		wizard = controller.get();
		idle();
	}

	private void press(int viewId) {
		wizard.findViewById(viewId).performClick();
		idle();
	}

	private void assertPage(int titleId) {
		assertEquals(app.getString(titleId), wizard.getTitle());
	}

	private boolean nextEnabled() {
		return wizard.findViewById(NEXT).isEnabled();
	}

	private void returnToWizard() {
		// Pausing then resuming reruns the page's onResume and checkComplete, as when the user
		// comes back from a permission or admin screen.
		controller.pause().resume();
	}

	private String text(int viewId) {
		return ((TextView) wizard.findViewById(viewId)).getText().toString();
	}

	@Test
	public void firstLaunchRunsTheWholeWizardOnce() {
		// Cleared preferences make should-show default to true, so launch starts the wizard with
		// REQUEST_WIZARD, 37881.
		SettingsFragment.getPreferences(app).edit().clear().commit();
		ShadowActivity.IntentForResult started = shadowOf(launch()).getNextStartedActivityForResult();
		assertEquals(37881, started.requestCode);
		open(started.intent);
		assertPage(R.string.wizard_tit_welcome);
		press(NEXT);
		// Three Next presses pass welcome, permissions and admin to the drive page; the fourth
		// finishes with RESULT_OK.
		press(NEXT);
		press(NEXT);
		assertPage(R.string.drive_sync);
		press(NEXT);
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());
		// Finishing stored false under the should-show key, so a second launch starts nothing.
		assertNull(shadowOf(launch()).getNextStartedActivityForResult());
	}

	@Test
	public void permissionsPageAsksForCameraAndStorageAndIsSkippedOnceHeld() {
		open(new Intent(app, MyWizardActivity.class));
		press(NEXT);
		press(R.id.wizard_b_perms);
		String[] asked = shadowOf(wizard).getNextStartedActivity()
				.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		assertEquals(CAMERA, asked[0]);
		// CAMERA comes first and WRITE_EXTERNAL_STORAGE third in the request, and Next stays off
		// until they are granted.
		assertEquals(WRITE_EXTERNAL_STORAGE, asked[2]);
		assertFalse(nextEnabled());
		shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
		// Resuming with both held marks the page complete and enables Next.
		returnToWizard();
		press(NEXT);
		// Back from the admin page lands on the permissions page, which, with everything held,
		// skips on backwards to welcome; Back there cancels.
		press(BACK);
		assertPage(R.string.wizard_tit_welcome);
		press(BACK);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void deviceAdminPageNeedsAdminAndUnderstandingAndIsSkippedOnceActive() {
		open(new Intent(app, MyWizardActivity.class));
		press(NEXT);
		press(NEXT);
		press(R.id.wizard_b_admin);
		ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
		// The admin request is started for result with the same request code, 37881.
		assertEquals(37881, started.requestCode);
		assertEquals(FailedPasswordDeviceAdminReceiver.getAdminComponent(app),
				started.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// Ticking understand alone leaves Next off; once admin is active, resume enables Next and
		// disables the box.
		press(R.id.understand);
		assertFalse(nextEnabled());
		setAdminActive();
		returnToWizard();
		assertTrue(nextEnabled());
		assertFalse(wizard.findViewById(R.id.understand).isEnabled());
		press(NEXT);
		// Back from the drive page skips the now active admin page and lands on permissions, which
		// isn't held here.
		press(BACK);
		assertPage(R.string.wizard_tit_perms);
	}

	private void openSyncOnly() {
		open(new Intent(app, MyWizardActivity.class).putExtra("sync_only", true));
		assertPage(R.string.drive_sync);
		// In sync-only mode the drive page is the only, hence last, page, so its button reads
		// Finish.
		assertEquals(app.getString(org.torvotro.androidwizard.R.string.wizard_finish), text(NEXT));
	}

	private void chooseAccount(String name) {
		press(R.id.sign_in_button);
		// A null name sends RESULT_OK with no data, which the page must treat as a failed sign-in.
		Intent chosen = name == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
		shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
		idle();
	}

	@Test
	public void signInFindsOrCreatesTheAppFolderAndTurnsSyncOn() {
		openSyncOnly();
		assertEquals("", text(R.id.wizard_drive_tv_foot));
		chooseAccount(null);
		assertEquals(app.getString(R.string.wizard_sign_in_error), text(R.id.wizard_drive_tv_foot));
		// With DriveFolder.full set, the account is accepted but the folder step reports
		// drive_folder_error.
		DriveFolder.full = true;
		chooseAccount("owner@example.com");
		DriveFolder.full = false;
		assertEquals(app.getString(R.string.drive_folder_error), text(R.id.wizard_drive_tv_foot));
		chooseAccount("owner@example.com");
		assertEquals(app.getString(R.string.wizard_signed_in_fmt, "owner@example.com"), text(R.id.wizard_drive_tv_foot));
		// Success hides Skip, stores a folder id and turns the drive preference on.
		assertFalse(wizard.findViewById(R.id.wizard_b_skip).isShown());
		DriveId created = DriveSyncWizardFragment.getDriveFolderId(app);
		assertNotNull(created);
		assertTrue(SettingsFragment.getPreferences(app).getBoolean(app.getString(R.string.pref_key_drive), false));

		// After clearing the preferences and reopening, the folder id read is the one created
		// before.
		SettingsFragment.getPreferences(app).edit().clear().commit();
		openSyncOnly();
		assertEquals(created, DriveSyncWizardFragment.getDriveFolderId(app));
	}

	@Test
	public void skipLeavesThePage() {
		openSyncOnly();
		// Skip on the only page moves forward, so it finishes the wizard like Finish.
		press(R.id.wizard_b_skip);
		assertTrue(wizard.isFinishing());
	}
}
