package net.brasaro.android.ui.dialog;

/**
 * Resource fields use -1 for "not set"; DialogManager then omits that title or button.
 */
final class DialogConfig {
    final String tag;
    final int titleRes;
    final int messageRes;
    final int positiveRes;
    final int negativeRes;
    final DialogType type;

    DialogConfig(int titleRes, int messageRes, int positiveRes, int negativeRes,
                 DialogType type, String variant) {
        // Derived from resources, type and variant: stable across runs, so a dialog restored after
        // the process was killed is found again. Configs with identical resources differ in variant.
        this.tag = titleRes + ":" + messageRes + ":" + positiveRes + ":" + negativeRes + ":" + type.name() + ":" + variant;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveRes = positiveRes;
        this.negativeRes = negativeRes;
        this.type = type;
    }

    static final class Builder {
        int titleRes = -1;
        int messageRes = -1;
        int positiveRes = -1;
        int negativeRes = -1;
        String variant = "";
        private DialogType type = DialogType.ALERT;

        /**
         * Shares the type field with setSpinner; the last call wins, default ALERT.
         */
        public final Builder setNotCancellable() {
            this.type = DialogType.NOT_CANCELLABLE;
            return this;
        }

        public final Builder setSpinner() {
            this.type = DialogType.SPINNER;
            return this;
        }

        final DialogConfig build() {
            return new DialogConfig(titleRes, messageRes, positiveRes, negativeRes, type, variant);
        }
    }
}
