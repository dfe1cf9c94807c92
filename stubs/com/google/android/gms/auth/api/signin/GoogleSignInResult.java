// Stand-in for Google sign-in's result.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
	private final Status status;
	private final GoogleSignInAccount account;

	public GoogleSignInResult(Status status, GoogleSignInAccount account) {
		this.status = status;
		this.account = account;
	}

	public boolean c() {
		return account != null;
	}

	public GoogleSignInAccount a() {
		return account;
	}

	public Status b() {
		return status;
	}
}
