package com.solvito.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class SolvitoFragment extends SherlockFragment
{
	private Handler handler;

	/**
	 * Created lazily on the activity's main looper, so the fragment must be attached; before that
	 * getActivity() is null and this throws.
	 */
	public final Handler getHandler()
	{
		if (this.handler == null) {
			this.handler = new Handler(getActivity().getMainLooper());
		}
		return this.handler;
	}


	@Override
	public void onCreate(final Bundle state)
	{
		super.onCreate(state);
		// Runs on every creation, with a null state on the first one.
		initialize(state);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		// savedInstanceState is not passed on; createView gets only the inflater and container.
		return createView(inflater, container);
	}

	/**
     * Method used for basic initialization, primarily so that subclasses
     * can share the expensive work of doing so between other methods
     * which should be completed soon after.
     * <p>
     * Examples: <code>Bundle</code> arguments, caching {@link View} references
     *  </p>
     *
     * @param savedInstanceState
     *            the saved state of this fragment from any time before it
     *            was last destroyed <strong>(may be <code>null</code>)</strong>
     */
	protected void initialize(Bundle savedInstanceState)
	{
		// Do nothing by default
	}

	/**
     * Method for creating the {@link View} which should be displayed for this <code>SolvitoFragment</code>.
     * <p>
     * <b>Does not need to call through to super.</b>
     * </p>
     *
     * @param inflater
     *            the inflater used to inflate {@link View}s from layout resources
     * @param container
     *            {@link ViewGroup} parent layout to which this fragment's
     *            {@link View} may be attached (may be <code>null</code>)
     * @return the {@link View} associated with this <code>Fragment</code>
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);
}
