/*
 * Answers a dialog id with the options for that dialog. For the cabin class change dialog, the
 * positive button calls the economy search launcher with the stored activity and bundle wrapper;
 * any other id gets DialogOptions.EMPTY.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import net.brasaro.android.ui.dialog.CabinClassChangeDialog;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.utility.EconomySearchLauncher;

/**
 * DialogActionFactory creates Dialogs based on provided dialog id.
 */
public final class DialogActionFactory implements DialogInfoProvider {
	
	private Activity activity;
	
	private EconomySearchLauncher helper;
	
	private BundleWrapper callback;
	
	public DialogActionFactory(final Activity activity, EconomySearchLauncher helper, BundleWrapper callback) {
		this.activity = activity;
		this.helper = helper;
		this.callback = callback;
	}

	@Override
	public final DialogOptions getDialogInfo(Object dialogId) {
		DialogOptions options;
		// The match is by reference with ==, so only the very same key object matches, not an
		// equal one.
		if (dialogId == CabinClassChangeDialog.key) {
			// owner lets the click listener reach this factory's fields when the button is
			// pressed, long after getDialogInfo has returned.
			final DialogActionFactory owner = this;
			options = new DialogOptions.Builder()
					.setPositiveListener(new DialogInterface.OnClickListener(){
						@Override
						public final void onClick(DialogInterface dialog, int which){
							owner.helper.launchWithExtras(owner.activity, owner.callback);
						}
					}).build();
		} else {
			options = DialogOptions.EMPTY;
		}
		return options;
	}
	
}
