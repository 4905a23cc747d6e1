/*
 * Reads a named extra from the saved-state bundle first, then from the launching intent; a null
 * source is skipped.
 */
package net.brasaro.android.activity;

import java.io.Serializable;

import unnamed.BundleWrapper;
import unnamed.IntentWrapper;

public final class ExtrasReader {
    private final BundleWrapper bundle;
    private final IntentWrapper intent;

    public ExtrasReader(BundleWrapper bundle, IntentWrapper intent) {
        this.bundle = bundle;
        this.intent = intent;
    }

    public final IntentWrapper getIntentSource() {
        return intent;
    }

    /**
     * The intent is consulted when the bundle is absent or yields null; null comes back when
     * neither has the name.
     */
    public final  Object getExtra(String name){
        Serializable ser = null;
        if (bundle != null){
            ser = bundle.getSerializable(name);
        }

        if (ser == null && intent != null){
            ser = intent.getSerializableExtra(name);
        }
        return ser;
    }

    /**
     * The bundle counts only when it holds the key, so a saved false is not overridden by the
     * intent; with neither source, defaultVal is returned.
     */
    public final  boolean getBooleanExtra(String name, boolean defaultVal){
        boolean val = defaultVal;
        if (bundle != null && bundle.hasKey(name)){
            val = bundle.getBoolean(name, defaultVal);
        }
        else if (intent != null){
            val = intent.getBooleanExtra(name, defaultVal);
        }
        return val;
    }

    /**
     * A name found in neither source, or two null sources, gives 0.
     */
    public final  int getIntExtra(String name){
        int val = 0;
        if (bundle != null && bundle.hasKey(name)){
            val = bundle.getInt(name);
        } else if (intent != null){
            val = intent.getIntExtra(name, 0);
        }
        return val;
    }

    public final  String getStringExtra(String name){
        String val = null;
        if (bundle != null){
            val = bundle.getString(name);
        }

        if (val == null && intent != null){
            val = intent.getStringExtra(name);
        }
        return val;
    }
}
