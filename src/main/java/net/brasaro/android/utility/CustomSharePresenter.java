/*
 * Opens the system app chooser for a list of share intents, showing intents for preferred packages
 * first. setIntents must run before share, which edits that same list in place. One intent is
 * taken out as the chooser's base, and the rest become its initial intents.
 */
package net.brasaro.android.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class CustomSharePresenter {
    private final List<String> preferredPackages;
    private final String title;
    private List<Intent> intents;

    public CustomSharePresenter(String title) {
        preferredPackages = new ArrayList<>();

        // A null title throws IllegalStateException, after the package list has already been
        // created.
        if (title == null) throw new IllegalStateException("You must provide a title");
        this.title = title;
    }

    public final void setIntents(List<Intent> intents) {
        this.intents = intents;
    }

    public final void addPreferredPackage(String name) {
        preferredPackages.add(name);
    }

    /**
     * An empty intent list does nothing.
     */
    public final void share(Context context) {
        if (intents.size() != 0) {
            Intent base = null;
            // With preferences, the base is the first intent whose package is not preferred, or
            // the first intent if all are preferred.
            if (preferredPackages.size() != 0) {
                for(Intent i : intents) {
                    String pack = i.getPackage();
                    if (!preferredPackages.contains(pack)) {
                        base = i;
                        break;
                    }
                }

                if (base == null) {
                    base = intents.get(0);
                }
                intents.remove(base);
            } else {
                base = intents.remove(0);
            }

            if (preferredPackages.size() != 0) {
                List<Intent> preferred = new ArrayList<>();
                for(Intent i : intents) {
                    if (preferredPackages.contains(i.getPackage())) {
                        preferred.add(i);
                    }
                }
                if (preferred.size() != 0) {
                    for(Intent p : preferred) {
                        intents.remove(p);
                        // Each preferred intent is moved to index 0 in turn, so their order
                        // reverses: [A, B, C] with A and B preferred gives base C and extras [B,
                        // A].
                        intents.add(0, p);
                    }
                }
            }

            Intent choose = Intent.createChooser(base, this.title);
            choose.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
            context.startActivity(choose);
        }
    }

    /**
     * Maps a named app to its package name, for use with addPreferredPackage.
     */
    public static enum AppPackage {
        Facebook("com.facebook.katana");

        public final String packageName;

        AppPackage(String name) {
            this.packageName = name;
        }
    }
}
