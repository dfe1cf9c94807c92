// Stand-in for the support AlertDialog: hands on to the framework's.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Unlike the support AlertDialog, this class is no dialog itself; its builder makes the
 * framework's.
 */
public class AlertDialog {

	public static class Builder {
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder a(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		public Builder b(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		public Builder a(boolean cancelable) {
			builder.setCancelable(cancelable);
			return this;
		}

		public Builder a(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder b(int textId, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(textId, listener);
			return this;
		}

		public Builder b(View view) {
			builder.setView(view);
			return this;
		}

		public Dialog c() {
			return builder.show();
		}
	}
}
