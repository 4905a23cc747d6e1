/*
 * Recovers the text of the email entry field from an activity's saved view-hierarchy state when
 * the activity is recreated. getSavedText exposes it and stays null when no such state was
 * present.
 */
package net.brasaro.android.utility;

import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.TextView;

import net.brasaro.android.R;

import unnamed.BundleWrapper;
import unnamed.EmptyActivityCallbacks;
import unnamed.IntentWrapper;

public final class SavedTextRestorer extends EmptyActivityCallbacks {
    private final int textViewId = R.id.activity_entry_email;
    private String savedText;

    public final String getSavedText() {
        return savedText;
    }

    @Override
    public final void onCreate(BundleWrapper bundle, IntentWrapper intent) {
        if (bundle != null && bundle.hasKey("android:viewHierarchyState")) {
            SparseArray<Parcelable> state = (SparseArray<Parcelable>)bundle.getNestedBundle("android:viewHierarchyState").getObject("android:views");
            String rawState = ((TextView.SavedState) state.get(textViewId)).toString();
            // Takes the characters after the first "text=" up to, but not including, the last
            // character, so a state string ending in text=abc} yields abc.
            savedText = rawState.substring(rawState.indexOf("text=") + 5, rawState.length() - 1);
        }
    }
}
