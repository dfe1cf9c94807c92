// Stand-in for Play services' Status.
package com.google.android.gms.common.api;

public class Status {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int ERROR = 13;
	public static final int SIGN_IN_CANCELLED = 12501;

	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int d() {
		return code;
	}
}
