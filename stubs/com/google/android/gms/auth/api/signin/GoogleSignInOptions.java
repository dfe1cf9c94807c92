// Stand-in for Google sign-in's options; the stand-in grants every scope.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions d = new GoogleSignInOptions();

	public static class Builder {

		public Builder(GoogleSignInOptions options) {
		}

		/**
		 * The scope is ignored in this stub; real options request it.
		 */
		public Builder a(Scope scope) {
			return this;
		}

		/** Asks for the e-mail address. */
		public Builder b() {
			return this;
		}

		public GoogleSignInOptions d() {
			return new GoogleSignInOptions();
		}
	}
}
