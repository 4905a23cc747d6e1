/*
 * Writes each extra to both the intent and the bundle, the two sources ExtrasReader consults;
 * neither wrapper may be null.
 */
package net.brasaro.android.activity;

import java.io.Serializable;

import unnamed.BundleWrapper;
import unnamed.IntentWrapper;

public final class ExtrasWriter {
    private final IntentWrapper intent;
    private final BundleWrapper bundle;

    public ExtrasWriter(IntentWrapper intent, BundleWrapper bundle){
        this.intent = intent;
        this.bundle = bundle;
    }

    public final void putExtra(String name, Serializable value) {
        intent.putSerializableExtra(name, value);
        bundle.putSerializable(name, value);
    }

    public final void putExtra(String name, boolean value) {
        // The boolean reaches the intent through the serializable setter, boxed, while the bundle
        // stores a plain boolean.
        intent.putSerializableExtra(name, value);
        bundle.putBoolean(name, value);
    }

    public final void putExtra(String name, String value) {
        intent.putStringExtra(name, value);
        bundle.putString(name, value);
    }
}
