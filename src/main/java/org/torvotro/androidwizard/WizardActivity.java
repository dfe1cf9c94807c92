/*
 * Runs a paged wizard: a subclass registers page fragment classes with addFragment, onCreate finds
 * the Next button, and onPostCreate shows page 0. Each page change replaces the fragment in the
 * page container and disables Next until the page calls setPageComplete. next and back walk the
 * list; at either end they finish with RESULT_OK or RESULT_CANCELED, and only the OK path stores
 * false under the should-show key, which show checks. skip lets a page move on in the direction
 * the user last went.
 */
package org.torvotro.androidwizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/** Shows the pages added with {@link #addFragment(Class)} one at a time, with Back and Next buttons. */
public class WizardActivity extends Activity {

	/** The wizard's own should-show key, cleared when the wizard is finished. */
	public static final String PREF_SHOULD_SHOW = "org.torvotro.wizardpager.pref.should_show";
	/**
	 * Request code passed to startActivityForResult, so the caller can pick out the wizard's
	 * result in onActivityResult.
	 */
	public static final int REQUEST_WIZARD = 37881;

	private final List<Class<? extends WizardFragment>> pages = new ArrayList<Class<? extends WizardFragment>>();
	private int page;
	private boolean movingBack;
	private Button nextButton;

	public static boolean shouldShowWizard(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}

	public static void show(Activity activity, Class<? extends WizardActivity> wizard) {
		show(activity, wizard, false);
	}

	public static void show(Activity activity, Class<? extends WizardActivity> wizard, boolean force) {
		// Without force the wizard starts only while the key is true or unset, since
		// shouldShowWizard defaults to true.
		if (force || shouldShowWizard(activity, PREF_SHOULD_SHOW)) {
			activity.startActivityForResult(new Intent(activity, wizard), REQUEST_WIZARD);
		}
	}

	protected void addFragment(Class<? extends WizardFragment> fragment) {
		pages.add(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard);
		nextButton = findViewById(R.id.wizard_next);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so pages added in a subclass's onCreate are in place before page 0
		// is built; with no pages, pages.get(0) throws IndexOutOfBoundsException.
		showPage(0, false);
	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	private void showPage(int index, boolean back) {
		page = index;
		movingBack = back;
		// The last page shows Finish instead of Next; with 4 pages, index 3 equals size - 1 and
		// gets wizard_finish, and a single page gets it at index 0.
		nextButton.setText(index == pages.size() - 1 ? R.string.wizard_finish : R.string.wizard_next);
		// Next stays off until the new page calls setPageComplete(true), which the default
		// checkComplete does from onResume.
		nextButton.setEnabled(false);
		WizardFragment fragment = (WizardFragment) Fragment.instantiate(this, pages.get(index).getName());
		getFragmentManager().beginTransaction().replace(R.id.wizard_page, fragment).commit();
		// Runs the replace now, so the fragment is attached and has a view before onEnterFromBack
		// is called on it.
		getFragmentManager().executePendingTransactions();
		if (back) {
			fragment.onEnterFromBack();
		}
	}

	public void next(View button) {
		if (page < pages.size() - 1) {
			showPage(page + 1, false);
		} else {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_SHOULD_SHOW, false).apply();
			setResult(RESULT_OK);
			finish();
		}
	}

	public void back(View button) {
		if (page > 0) {
			showPage(page - 1, true);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	void skip() {
		// Repeats the last move: a page reached with Back is left with Back again, any other with
		// Next, which on the last page finishes the wizard.
		if (movingBack) {
			back(null);
		} else {
			next(null);
		}
	}

	void setPageComplete(boolean complete) {
		nextButton.setEnabled(complete);
	}
}
