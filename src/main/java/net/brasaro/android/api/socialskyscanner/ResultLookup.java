/*
 * Looks up a RecentSearchList for a given direction string.
 */
package net.brasaro.android.api.socialskyscanner;

public interface ResultLookup {

    RecentSearchList lookup(String direction);
}
