/*
 * Holds the click listeners and list items that go with a dialog when it is shown; the Builder
 * collects them and build() wraps them in final fields. EMPTY is the value providers return when
 * they have no options for a key.
 */
package net.brasaro.android.ui.dialog;

import android.content.DialogInterface.OnClickListener;

public final class DialogOptions {
    public final OnClickListener positiveListener;
    public final OnClickListener negativeListener;
    public final CharSequence[] items;

    /**
     * DialogResolverChain compares against this by identity, so any other all-null instance built
     * here does not count as EMPTY.
     */
    public static final DialogOptions EMPTY = new Builder().build();

    DialogOptions(OnClickListener positiveListener, OnClickListener negativeListener,
                  CharSequence[] items) {
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.items = items;
    }

    public static final class Builder {
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private CharSequence[] items;

        public final Builder setPositiveListener(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public final Builder setNegativeListener(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * The varargs array is stored as passed; a call with no arguments stores an empty array,
         * not null.
         */
        public final Builder setItems(CharSequence ... items) {
            this.items = items;
            return this;
        }

        public final DialogOptions build() {
            return new DialogOptions(positiveListener, negativeListener, items);
        }
    }
}
