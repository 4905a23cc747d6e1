/*
 * Keeps the selected positions of a SelectableList adapter across activity recreation and shows a
 * one-button information dialog. setListAdapter stores the adapter as a SelectableList.
 * onSaveInstanceState writes the adapter's selected positions to the Bundle under a single key,
 * and onRestoreInstanceState clears the adapter's selection and then reselects those positions.
 * The dialog texts are loaded once in onCreate and used later when onCreateDialog builds the
 * dialog for its ID.
 */
package com.solvito.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.solvito.android.ui.UiResources;
import com.solvito.android.ui.checkablelist.SelectableList;

/**
 * Abstract list activity backed by a {@link SelectableList}, which keeps the
 * selected positions across instance state changes and provides an
 * informational dialog.
 */
public abstract class CheckableListActivity extends SolvitoListActivity
{

	private static final int ID_DIALOG_ALLOW_EMPTY_SELECTION = 2634;

	private SelectableList checkableAdapter;

	private boolean checkAllowed = true;

	private boolean clearAllowed = true;

	private String extraTitle = null;

	private String extraText = null;

	private String extraAction = null;

	private String dialogTitle;

	private String dialogText;

	private String okButtonText;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The strings are read once here, so onCreateDialog can build the dialog from these
		// fields.
		dialogTitle = getString(UiResources.StringIds.checkable_list_dialog_title);
		dialogText = getString(UiResources.StringIds.checkable_list_dialog_text);
		okButtonText = getString(UiResources.StringIds.ok);
	}

	/**
	 * Sets the list adapter, which must be a {@link SelectableList}; its selection is what the
	 * instance state keeps.
	 */
	@Override
	public void setListAdapter(ListAdapter listAdapter)
	{
		super.setListAdapter(listAdapter);
		// The cast throws ClassCastException for any adapter that is not a SelectableList, after
		// the superclass has already been given it. The save and restore callbacks need this field
		// set before they run.
		checkableAdapter = (SelectableList) listAdapter;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// This key must match the one read back in onRestoreInstanceState.
		outState.putIntArray("CHECKED_ITEM_IDS", checkableAdapter.getSelectedPositions());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Clearing first leaves only the saved positions selected, not any that were chosen before
		// the restore.
		checkableAdapter.clearSelection();
		checkableAdapter.selectPositions(savedInstanceState.getIntArray("CHECKED_ITEM_IDS"));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog d;
		switch (id)
			{
				case ID_DIALOG_ALLOW_EMPTY_SELECTION:
					d = new AlertDialog.Builder(this)
							.setTitle(this.dialogTitle)
							.setMessage(this.dialogText)
							.setPositiveButton(this.okButtonText, new DialogInterface.OnClickListener()
							{
								public void onClick(final DialogInterface dialog, final int which)
								{
									dialog.dismiss();

								}
							}).create();

					break;
				default:
					// Any other dialog ID is handed to the superclass.
					d = super.onCreateDialog(id);
			}
		return d;
	}

}
