// Stand-in for Google sign-in: the system's account chooser signs in for the process.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	/**
	 * Held only for the process, so silent sign-in fails after a restart, unlike Google sign-in,
	 * which keeps the last account across runs.
	 */
	private static String signedInAccount;

	public Intent a(GoogleApiClient client) {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null,
				null, null);
	}

	/** Silent sign-in: done at once for the account signed in before. */
	public OptionalPendingResult<GoogleSignInResult> b(GoogleApiClient client) {
		if (signedInAccount != null) {
			return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(new Status(Status.SUCCESS),
					new GoogleSignInAccount(signedInAccount)), true);
		}
		return new OptionalPendingResult<GoogleSignInResult>(
				new GoogleSignInResult(new Status(Status.SIGN_IN_REQUIRED), null), false);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null) {
			return new GoogleSignInResult(new Status(Status.SIGN_IN_CANCELLED), null);
		}
		signedInAccount = name;
		return new GoogleSignInResult(new Status(Status.SUCCESS), new GoogleSignInAccount(name));
	}
}
