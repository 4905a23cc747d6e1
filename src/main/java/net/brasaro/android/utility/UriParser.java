/*
 * Raw Func1 adapter that casts its argument to String and returns the Uri.parse result.
 */
package net.brasaro.android.utility;

import android.net.Uri;

import net.brasaro.android.api.delegates.Func1;

public final class UriParser implements Func1 {
    @Override
    public final Object call(Object uriString) {
        return Uri.parse((String) uriString);
    }
}
