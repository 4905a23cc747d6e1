/*
 * On each onStart, walks every registered spec and looks in the fragment manager for a DialogView
 * under the spec's tag, as there is after the activity is re-created. A fragment that is found
 * gets its title, message, buttons and type from the spec again, with message arguments and
 * listeners from the DialogInfoProvider, because DialogView keeps these only in plain fields.
 */
package net.brasaro.android.ui.dialog;

import android.support.v4.app.FragmentManager;

import java.util.Map;

import com.solvito.util.Logger;

import unnamed.EmptyActivityCallbacks;

/**
 * A handler that restores dialogs that have been destroyed.
 *
 * This is done in the onStart phase, by re-populating the dialog
 * fragments found in the fragment manager.
 */
public class DialogRestorer extends EmptyActivityCallbacks {

    private static final String logger = Logger.buildTag("travelapp", DialogRestorer.class);

    private final Map<Object, DialogConfig> dialogSpecs;
    private final DialogInfoProvider dialogInfoProvider;
    private final FragmentManager fragmentManager;

    public DialogRestorer(FragmentManager fragmentManager, Map<Object, DialogConfig> specs, DialogInfoProvider provider) {
        this.fragmentManager = fragmentManager;
        this.dialogSpecs = specs;
        this.dialogInfoProvider = provider;
    }

    @Override
    public final void onStart() {
        for (Object key : dialogSpecs.keySet()) {

            DialogConfig spec = dialogSpecs.get(key);

            // No fragment under this tag means that dialog isn't showing, so the key is skipped.
            DialogView fragment = (DialogView) fragmentManager.findFragmentByTag(spec.tag);

            if (fragment != null) {

                String message = "found dialogId: " + spec.tag;

                // Asked only for keys whose fragment exists; its fields are read at once, so it
                // must return a non-null result.
                DialogOptions info = dialogInfoProvider.getDialogInfo(key);

                fragment.setTitle(spec.titleRes);
                fragment.setMessage(spec.messageRes, info.items);

                fragment.setPositiveButton(info.positiveListener, spec.positiveRes);
                fragment.setNegativeButton(info.negativeListener, spec.negativeRes);
                fragment.setType(spec.type);
            }
        }
    }
}
