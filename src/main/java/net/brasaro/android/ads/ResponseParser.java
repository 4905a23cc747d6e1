/*
 * Turns a raw configuration response string into an ApiConfig.
 */
package net.brasaro.android.ads;

import net.brasaro.android.api.ApiConfig;

public interface ResponseParser {
    ApiConfig parseResponse(final String result);
}
