/*
 * Copies every extra from a bundle into an intent, and does nothing for a null bundle.
 */
package net.brasaro.android.utility;

import android.content.Intent;
import android.os.Bundle;

public final class IntentExtras {
    public static void copyExtras(Bundle from, Intent to) {
        if (from != null) to.putExtras(from);
    }
}
