/*
 * Shows and removes dialog fragments for registered dialog keys. onShow asks the
 * DialogInfoProvider for a key's options, then adds a DialogView under the tag of that key's
 * DialogConfig, or shows again the fragment that already holds that tag. onDismiss removes the
 * fragment with that tag. A VisibilityTracker, also handed to the state listener, gates showing:
 * nothing is added while it reports not visible. Every transaction is committed allowing state
 * loss.
 */
package net.brasaro.android.ui.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Map;

import unnamed.StateListener;

final class DialogManager implements DialogLifecycle {
	private final FragmentManager fragmentManager;
	private final Map<Object, DialogConfig> configs;
    private final DialogViewFactory viewFactory;
    private final DialogInfoProvider resolver;

	/**
	 * The constructor hands this tracker to the state listener, and showFragment reads it before
	 * it touches the fragment manager.
	 */
	private final VisibilityTracker visibilityTracker = new VisibilityTracker();
	
	private DialogManager(FragmentManager fragmentManager,
                          Map<Object, DialogConfig> configs,
                          StateListener stateListener,
                          DialogInfoProvider resolver,
                          DialogViewFactory viewFactory) {
		this.fragmentManager = fragmentManager;
		this.configs = configs;
        this.resolver = resolver;
		this.viewFactory = viewFactory;

        // The restorer gets the same fragment manager, config map and provider as this manager.
        stateListener.onComplete(new DialogRestorer(fragmentManager, configs, resolver));
        stateListener.onComplete(visibilityTracker);
	}

    DialogManager(FragmentManager fragmentManager,
                  Map<Object, DialogConfig> configs,
                  StateListener stateListener,
                  DialogInfoProvider resolver) {
        // The default factory builds a new DialogView on each call.
        this(fragmentManager, configs, stateListener, resolver, new DialogViewFactory() {
            @Override
            public final DialogView create() {
                return new DialogView();
            }
        });
    }


    @Override
	public final void onShow(Object dialog) {
        // The options are fetched before visibility is checked, so the provider runs even when
        // nothing gets shown; the returned fragment is discarded.
        DialogOptions options = resolver.getDialogInfo(dialog);
        showFragment(dialog, options);
	}

	@Override
	public final void onDismiss(Object dialog) {
		// A key with no config, or whose fragment is not found by tag, falls through without
		// starting a transaction.
		DialogConfig config = configs.get(dialog);

		if (config != null) {
			Fragment prev = fragmentManager.findFragmentByTag(config.tag);
			if (prev != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(prev);
				// commit() throws IllegalStateException once the host has saved state; like
				// showing, removal uses commitAllowingStateLoss.
				ft.commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Returns the new fragment, the existing fragment with that tag, or null when not visible or
	 * when adding failed. Because the lookup is by tag, two onShow calls for one key add only one
	 * fragment.
	 */
	private DialogFragment showFragment(Object dialog, DialogOptions options) {
        DialogView result = null;

		if (visibilityTracker.isVisible()) {
			try {
				DialogConfig config = configs.get(dialog);
				Fragment prev = fragmentManager.findFragmentByTag(config.tag);
	
				if (prev == null) {
					DialogView dialogFragment = viewFactory.create();
					// items comes from the options and is null with DialogOptions.EMPTY.
					dialogFragment.setMessage(config.messageRes, options.items);
					dialogFragment.setType(config.type);

					// -1 is the builder's unset default; for example, DatabasePreparingDialog
					// leaves its title and buttons at -1, so only its message and type are set.
					if (config.titleRes != -1) {
						dialogFragment.setTitle(config.titleRes);
					}

					if (config.positiveRes != -1) {
                        // With no listener supplied, the button just dismisses the dialog.
                        OnClickListener listener = orDismissListener(options.positiveListener);
						dialogFragment.setPositiveButton(listener, config.positiveRes);
					}

                    if (config.negativeRes != -1) {
                        OnClickListener listener = orDismissListener(options.negativeListener);
                        dialogFragment.setNegativeButton(listener, config.negativeRes);
                    }

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(dialogFragment, config.tag);

                    ft.show(dialogFragment);
                    ft.commitAllowingStateLoss();

                    return dialogFragment;
				} else {
                    // The cast assumes that any fragment under a config tag was added here as a
                    // DialogView.
                    result = (DialogView) prev;
                }
				
                try {
    				FragmentTransaction ft2 = fragmentManager.beginTransaction();
    				ft2.show(prev);
    				ft2.commitAllowingStateLoss();
                } catch (IllegalStateException ise) {
                    // the existing dialog cannot be shown at this point; it is still returned
                }
			} catch (IllegalStateException e) {
				// the dialog could not be added; nothing is returned
			} 
		}
		
		return result;
	}

    private OnClickListener orDismissListener(OnClickListener listener) {
        // A new dismissing listener is built for each button that lacks one.
        return listener == null ? new OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        } : listener;
    }
}
