// Stand-in for Play services' OptionalPendingResult: may be done at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {
	private final boolean done;

	public OptionalPendingResult(R result, boolean done) {
		super(result);
		this.done = done;
	}

	/** Whether the result is there at once. */
	public boolean a() {
		return done;
	}

	public R b() {
		return result;
	}
}
