/*
 * Declares the single method through which callers obtain a SearchEngine, which SkyscannerService
 * implements.
 */
package net.brasaro.android.service;

import net.brasaro.android.api.SearchEngine;

public interface SearchEngineProvider {
    SearchEngine getSearchEngine();
}
