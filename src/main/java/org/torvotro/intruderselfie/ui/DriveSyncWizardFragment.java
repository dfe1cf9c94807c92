/*
 * Wizard step that signs the user in with Google, then finds or creates a Drive folder named by
 * drive_folder_name and stores its id in the settings preferences. Sign-in results arrive in three
 * ways: a cached result in onStart, an async result in onStart, or onActivityResult for
 * RC_SIGN_IN. Each goes through handleSignInResult, which sets signedIn and calls findRootFolder.
 * findRootFolder is also called from the a(Bundle) callback, and isReady holds it back until both
 * signedIn and apiClient.j() are true. The lookup falls back to createRootFolder, and both paths
 * end in onRootFolderCreated, which saves the id, marks the step done and clears needsRootFolder.
 */
package org.torvotro.intruderselfie.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;

import org.torvotro.androidwizard.WizardFragment;
import org.torvotro.intruderselfie.R;

public class DriveSyncWizardFragment extends WizardFragment implements
		GoogleApiClient.b,
		GoogleApiClient.c {

	SignInButton signInButton;
	private GoogleApiClient apiClient;
	private ProgressDialog progressDialog;
	/**
	 * Set only by a successful handleSignInResult; isReady needs it, so no Drive call runs before
	 * sign-in.
	 */
	private boolean signedIn = false;
	/**
	 * Cleared once a folder id is saved; both folder methods check it, so a later trigger only
	 * hides the dialog.
	 */
	private boolean needsRootFolder = true;

	/**
	 * Reached from handleSignInResult and from a(Bundle); whichever arrives while isReady is false
	 * is dropped, so the other trigger has to start the lookup.
	 */
	private void findRootFolder() {
		if (!isReady())
			return;
		if (!needsRootFolder) {
			Log.w("DriveFragment", "Already created root folder");
			hideProgress();
			return;
		}
		// The dialog stays up across the async callback; onFolderError or onRootFolderCreated
		// hides it.
		showProgress();

		DriveFolder rootFolder = Drive.DriveApi.b(apiClient);
		rootFolder.a(apiClient).a(new ResultCallback<DriveApi.MetadataBufferResult>() {
			@Override
			public void onResult(DriveApi.MetadataBufferResult result) {
				if (result.b().d() > 0) {
					onFolderError();
					return;
				}
				// Example: with entries A (e() true), B (wrong name) and the drive_folder_name
				// entry with d() true, A is skipped, B is passed over, and the third ends the
				// search with its m.a() id.
				for (Metadata m : result.c()) {
					String name = m.c();
					Log.i("DriveFragment", "Name: " + name);
					if (m.e()) {
						continue;
					}
					if (name.equals(getString(R.string.drive_folder_name)) && m.d()) {
						Log.i("DriveFragment", "Matched");
						onRootFolderCreated(m.a());
						return; // We're done here
					}
				}
				// Reached only when every entry was checked without a match.
				createRootFolder();
			}
		});
	}

	private void createRootFolder() {
		if (!isReady())
			return;


		// Checked again because this runs from an async callback, by which point a folder id may
		// already be saved.
		if (!needsRootFolder) {
			Log.w("DriveFragment", "Already created root folder");
			hideProgress();
		} else {
			DriveFolder rootFolder = Drive.DriveApi.b(apiClient);
			// The new folder uses the same drive_folder_name string that findRootFolder matches,
			// so the next lookup finds it instead of creating another.
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.b(getString(R.string.drive_folder_name))
					.a();

			rootFolder.a(apiClient, changeSet).a(new ResultCallback<DriveFolder.DriveFolderResult>() {
				@Override
				public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
					if (driveFolderResult.b().d() > 0) {
						onFolderError();
						return;
					}
					// Same end point as a match in findRootFolder, so a created folder and a found
					// folder are stored the same way.
					onRootFolderCreated(driveFolderResult.a().a());				}
			});
		}
	}

	/** Shows that a Drive call failed (status code above 0). */
	private void onFolderError() {
		hideProgress();
		((TextView) getView().findViewById(R.id.wizard_drive_tv_foot)).setText(R.string.drive_folder_error);
	}

	private void showProgress() {
		// One dialog is built lazily and reused; hideProgress dismisses it, and it can be shown
		// again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private boolean isReady() {
		// Both must hold; a true signedIn with apiClient.j() false still returns false.
		return apiClient.j() && signedIn;
	}

	/**
	 * onActivityResult treats any result with this code as a sign-in result, and
	 * a(ConnectionResult) passes the same code.
	 */
	private static final int RC_SIGN_IN = 9001;
	private void startSignIn() {
		Intent signInIntent = Auth.GoogleSignInApi.a(apiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	public static DriveId getDriveFolderId(Context context) {
		SharedPreferences p = SettingsFragment.getPreferences(context);
		String id = p.getString(
				context.getString(R.string.pref_key_drive_folder), null);
		// Returns null when nothing has been saved yet; otherwise the id is rebuilt with DriveId.a
		// from the string that saveDriveFolderId wrote.
		return id != null ? DriveId.a(id) : null;
	}

	public static void saveDriveFolderId(Context context, DriveId driveId) {
		String id = driveId.b();
		SharedPreferences p = SettingsFragment.getPreferences(context);
		// apply() writes in the background, so the call returns before the value reaches disk.
		p.edit()
				.putString(context.getString(R.string.pref_key_drive_folder), id)
				.apply();
	}
	private void handleSignInResult(GoogleSignInResult result) {
		int statusCode = result.b().d();
		Log.d("Wizard", "Status code: " + statusCode);
		Log.d("Wizard", "handleSignInResult:" + result.c());
		TextView tv = getView().findViewById(R.id.wizard_drive_tv_foot);
		if (result.c()) {
			// Signed in successfully, show authenticated UI.
			GoogleSignInAccount acct = result.a();
			String name = acct.c();

			setComplete(R.id.sign_in_button, true);
			getView().findViewById(R.id.wizard_b_skip).setVisibility(View.GONE);
			tv.setText(getString(R.string.wizard_signed_in_fmt, name));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Must be set before findRootFolder, because isReady returns false without it and the
			// lookup would be dropped.
			signedIn = true;
			findRootFolder();
		} else {
			// Status code 4: sign-in required, no error shown
			if (statusCode != 4)
				tv.setText(R.string.wizard_sign_in_error);
		}
	}

	private void onRootFolderCreated(DriveId id) {
		saveDriveFolderId(getActivity(), id);
		setComplete(R.id.sign_in_button, true);
		getView().findViewById(R.id.wizard_b_skip).setVisibility(View.GONE);

		Log.d("DriveFragment", "Folder creation done");
		// Set before the dialog is hidden, so any later findRootFolder or createRootFolder call
		// only hides the dialog.
		needsRootFolder = false;
		hideProgress();

		// Sets the pref_key_drive flag only after the folder id is stored, so the flag is never
		// set without a saved id.
		SettingsFragment.getPreferences(getActivity()).edit()
				.putBoolean(getString(R.string.pref_key_drive), true).apply();
	}

	private void setupSignIn(View v) {
		// Sign-in options with access to the app's own Drive files.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.d)
				.a(new Scope("https://www.googleapis.com/auth/drive.file"))
				.b()
				.d();

		// The fragment passes itself through the casts to GoogleApiClient.b and GoogleApiClient.c,
		// which this class implements, so its a(int), a(Bundle) and a(ConnectionResult) overrides
		// serve as the client's callbacks.
		apiClient = new GoogleApiClient.Builder(getActivity())
				.a(getActivity(), this)
				.a(Auth.GOOGLE_SIGN_IN_API, gso)
				.a(Drive.API)
				.a((GoogleApiClient.b)this)
				.a((GoogleApiClient.c)this)
				.b();

		signInButton = v.findViewById(R.id.sign_in_button);
		signInButton.setSize(SignInButton.SIZE_STANDARD);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startSignIn();
				Log.w("DriveFragment", "Connecting");
			}
		});
	}

	@Override
	public void a(final int i) {
		Log.w("DriveFragment", "Connection suspended");
	}

	@Override
	public void a(final Bundle bundle) {
		Log.i("DriveFragment", "Connected!");
		findRootFolder();
	}

	@Override
	public void a(final ConnectionResult result) {
		Log.e("DriveFragment", "Connection Failed, errorCode=" + result.c());

		// When result.a() is false, the only response is the GoogleApiAvailability dialog; nothing
		// is retried.
		if (!result.a()) {
			// show the localized error dialog.
			GoogleApiAvailability.a().a(getActivity(),
					result.c(), 0).show();
			return;
		}
		try {
			// A failure to send is only logged, leaving the step incomplete with the skip button
			// still shown.
			result.a(getActivity(), RC_SIGN_IN);
		} catch (IntentSender.SendIntentException e) {
			Log.e("DriveFragment", "Exception while starting resolution activity", e);
		}
	}

	@Override
	protected View onCreateWizardView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		setTitle(getString(R.string.drive_sync));
		View v = inflater.inflate(R.layout.wizard_drive, null);
		setupSignIn(v);

		v.findViewById(R.id.wizard_b_skip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						skip();
					}
				});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
								 Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			handleSignInResult(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// apiClient is built only in setupSignIn, from onCreateWizardView, so these calls assume
		// the view was created.
		apiClient.a(getActivity());
		apiClient.g();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("DriveFragment", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("DriveFragment", "Resume");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The same assumption applies: apiClient comes from setupSignIn, which must have run
		// before onStart.
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.b(apiClient);
		if (opr.a()) {
			// There's immediate result available.
			Log.d("Wizard", "Got cached sign-in");
			GoogleSignInResult result = opr.b();
			handleSignInResult(result);
		} else {
			// There's no immediate result ready, wait for the async callback.
			opr.a(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult googleSignInResult) {
					handleSignInResult(googleSignInResult);
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides any dialog still shown by a pending lookup; showProgress can show the same
		// instance again later.
		hideProgress();
	}
}
