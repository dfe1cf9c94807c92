/*
 * Preference screen built from R.xml.preferences; getPreferences returns the default shared
 * preferences, the store PreferenceFragment writes to by default and the one that holds
 * WizardActivity's should-show key.
 */
package org.torvotro.intruderselfie.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.torvotro.intruderselfie.R;

public class SettingsFragment extends PreferenceFragment {

	/** The app's preferences, which the wizard reads too. */
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
