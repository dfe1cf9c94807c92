// Stand-in for Play services' PendingResult: the callback runs from the main queue.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	protected final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void a(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
