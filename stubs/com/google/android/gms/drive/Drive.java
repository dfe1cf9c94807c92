// Stand-in for Google Drive's entry point (see DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public class Drive {
	public static final Api API = new Api();
	public static final DriveApi DriveApi = new DriveApi();
}
