// Stand-in for the Play services client; connecting never fails.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	/** Connection callbacks. */
	public interface b {
		void a(Bundle connectionHint);

		void a(int cause);
	}

	/** Connection failure listener. */
	public interface c {
		void a(ConnectionResult result);
	}

	private b callbacks;
	private boolean autoManaged;
	private boolean connected;

	private void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				if (callbacks != null) {
					callbacks.a((Bundle) null);
				}
			}
		});
	}

	public boolean j() {
		return connected;
	}

	/** Stops the management by the activity. */
	public void a(Activity activity) {
		autoManaged = false;
	}

	public void g() {
		connected = false;
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		/** Lets the activity manage the connection: the client connects once built. */
		public Builder a(Activity activity, c failedListener) {
			client.autoManaged = true;
			return this;
		}

		public Builder a(Api api, Object options) {
			return this;
		}

		public Builder a(Api api) {
			return this;
		}

		public Builder a(b callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder a(c failedListener) {
			return this;
		}

		public GoogleApiClient b() {
			// Connects once built, posted to the main thread, rather than when the activity starts
			// as in Play services, and never reports a failure.
			if (client.autoManaged) {
				client.connect();
			}
			return client;
		}
	}
}
