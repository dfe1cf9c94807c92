/*
 * Base page for WizardActivity: the final onCreateView hands off to onCreateWizardView and then
 * onCreateContentView, which a page overrides to build its layout; the default returns no view.
 * Every onResume calls checkComplete, whose default marks the page complete. Pages reach their
 * host by casting getActivity() to WizardActivity, so they only work inside one.
 */
package org.torvotro.androidwizard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A page of a {@link WizardActivity}. */
public class WizardFragment extends Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Final, so every page's view is built through onCreateWizardView.
		return onCreateWizardView(inflater, container, savedInstanceState);
	}

	protected View onCreateWizardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateContentView(inflater, container, savedInstanceState);
	}

	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecks on every resume, so a page waiting on something done in another screen updates
		// Next when the user comes back.
		checkComplete();
	}

	/** Runs each time the page is shown or resumed; a page that doesn't override it is complete. */
	protected void checkComplete() {
		setPageComplete(true);
	}

	/** Called when the user comes back to this page with Back. */
	public void onEnterFromBack() {
	}

	protected void setTitle(int resId) {
		getActivity().setTitle(resId);
	}

	protected void setTitle(String title) {
		getActivity().setTitle(title);
	}

	protected void setPageComplete(boolean complete) {
		((WizardActivity) getActivity()).setPageComplete(complete);
	}

	/** Shows whether the view's step is done. */
	protected void setComplete(int viewId, boolean complete) {
		// Green or red state is read from the two wizard color resources; the view must be in this
		// page's layout, or findViewById gives null.
		getView().findViewById(viewId).setBackgroundColor(
				getResources().getColor(complete ? R.color.wizard_done : R.color.wizard_todo, null));
	}

	protected void disableView(int viewId) {
		getView().findViewById(viewId).setEnabled(false);
	}

	/** Leaves the page the way the user is going. */
	protected void skip() {
		((WizardActivity) getActivity()).skip();
	}
}
