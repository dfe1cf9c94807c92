// Stand-in for the Google sign-in button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
	public static final int SIZE_STANDARD = 0;

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Sign in");
	}

	/**
	 * Ignored in this stub; the size stays fixed.
	 */
	public void setSize(int size) {
	}
}
