// Stand-in for a signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String name;

	public GoogleSignInAccount(String name) {
		this.name = name;
	}

	public String c() {
		return name;
	}
}
