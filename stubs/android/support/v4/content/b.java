// Stand-in for the support ContextCompat "b": the framework's permission check.
package android.support.v4.content;

import android.content.Context;

public class b {

	public static int b(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
