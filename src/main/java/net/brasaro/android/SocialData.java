/*
 * Supplies per-country and per-language social and help links, read from the app asset
 * socialData.txt on a background thread. loadLinks parses each line into a SocialLink and
 * publishes the list once reading ends; a row whose country and language are both "*" also
 * replaces defaultLink. findLink picks the best row for a country and language, and returns
 * defaultLink while nothing is loaded or nothing matches. lock keeps two loader threads from
 * reading the file at once.
 */
package net.brasaro.android;

import android.content.Context;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SocialData {
    private static final String logTag = Logger.buildTag("exampletravel", SocialData.class);
    /**
     * Fallback row with wildcard country and language and empty tertiary and quaternary URLs, used
     * until a wildcard row from the file replaces it.
     */
    private static SocialLink defaultLink = SocialLink.create("http://m.facebook.com/exampletravel",
            "http://mobile.twitter.com/exampletravel", "", "",
            "https://help.exampletravel.example/forums/21183148-android");
    private static final Object lock = new Object();
    /**
     * Stays null until the first loadLinks thread has finished reading.
     */
    private static volatile List<SocialLink> links = null;

    /**
     * Immutable row of links for one country and language, where "*" stands for any.
     */
    public final static class SocialLink {
        private final String facebookUrl;
        private final String twitterUrl;
        private final String tertiaryUrl;
        private final String secondaryUrl;
        private final String country;
        private final String language;
        private final String forumUrl;

        /**
         * secondaryUrl comes before tertiaryUrl here, and createFull passes its tertiary argument
         * into secondaryUrl and its quaternary argument into tertiaryUrl.
         */
        private SocialLink(String facebookUrl, String twitterUrl, String secondaryUrl,
                String tertiaryUrl, String forumUrl, String country, String language) {
            this.facebookUrl = facebookUrl;
            this.twitterUrl = twitterUrl;
            this.secondaryUrl = secondaryUrl;
            this.tertiaryUrl = tertiaryUrl;
            this.forumUrl = forumUrl;
            this.country = country;
            this.language = language;
        }

        public static SocialLink create(String facebookUrl, String twitterUrl, String tertiaryUrl,
                String quaternaryUrl, String forumUrl) {
            // Country and language are both set to the "*" wildcard.
            return createFull(facebookUrl, twitterUrl, tertiaryUrl, quaternaryUrl, forumUrl, "*",
                    "*");
        }

        private static SocialLink createFull(String facebookUrl, String twitterUrl,
                String tertiaryUrl, String quaternaryUrl, String forumUrl, String country,
                String language) {
            // Every argument except forumUrl is trimmed, so all of those must be non-null;
            // forumUrl is kept as given.
            String fb = facebookUrl.trim();
            String tw = twitterUrl.trim();
            String quat = quaternaryUrl.trim();
            String ter = tertiaryUrl.trim();
            String ctr = country.trim();
            String lng = language.trim();

            return new SocialLink(fb, tw, ter, quat, forumUrl, ctr, lng);
        }

        public static SocialLink fromLine(String line) {
            if (line == null) {
                return null;
            }

            // A limit of -1 keeps trailing empty fields, so "a;b;c;d;;;" still gives 7 parts. The
            // order is country;language;two URLs;tertiary;quaternary;forum. Lines with fewer
            // than 7 parts are skipped.
            String[] lineSplit = line.split(";", -1);
            if (lineSplit.length < 7) {
                return null;
            }
            // The assert only runs with assertions enabled; otherwise a line with more than seven
            // fields is accepted and the extra fields are ignored.
            assert lineSplit.length == 7;
            String country = lineSplit[0];
            String language = lineSplit[1];
            String facebookUrl = lineSplit[2];
            String twitterUrl = lineSplit[3];
            String tertiaryUrl = lineSplit[4];
            String quaternaryUrl = lineSplit[5];
            String forumUrl = lineSplit[6];

            return createFull(facebookUrl, twitterUrl, tertiaryUrl, quaternaryUrl, forumUrl,
                    country, language);
        }

        public final String getFacebookUrl() {
            return this.facebookUrl;
        }

        public final String getFacebookDesktopUrl() {
            return stripMobilePrefix(this.facebookUrl);
        }

        public final String getTwitterUrl() {
            return this.twitterUrl;
        }

        public final String getTwitterDesktopUrl() {
            return stripMobilePrefix(this.twitterUrl);
        }

        private static String stripMobilePrefix(String url) {
            return url.replace("http://m.", "http://").replace("http://mobile.", "http://");
        }

        public final String getTertiaryUrl() {
            // Holds the value passed to createFull as quaternaryUrl, which fromLine takes from the
            // sixth field of a line.
            return this.tertiaryUrl;
        }

        // The third column of the links file: the newsletter sign-up page
        public final String getAirmailSignupUrl() {
            // Holds the value passed to createFull as tertiaryUrl, which fromLine takes from the
            // fifth field of a line.
            return this.secondaryUrl;
        }

        public final String getLanguage() {
            return this.language;
        }

        public final String getCountry() {
            return this.country;
        }

        public final String getForumUrl() {
            return this.forumUrl;
        }
    }

    public static SocialLink findLink(String country, String language) {
        // Country is compared exactly and language ignoring case. An exact pair returns at once;
        // otherwise the last country row with "*" language wins, then the last "*" country row
        // with the language, then defaultLink.
        if (links != null) {
            SocialLink countryMatch = null;
            SocialLink languageMatch = null;

            // e.g. with rows (GB,*) and (*,en), findLink("GB","EN") has no exact pair and returns
            // the GB row, while findLink("FR","en") returns the (*,en) row.
            for (SocialLink link : links) {
                // exact country exact language
                if (link.getCountry().equals(country)
                        && link.getLanguage().equalsIgnoreCase(language)) {
                    return link;
                }

                // exact country wildcard language
                if (link.getCountry().equals(country) && link.getLanguage().equals("*")) {
                    countryMatch = link;
                }
                // wildcard country exact language
                else if (link.getCountry().equals("*")
                        && link.getLanguage().equalsIgnoreCase(language)) {
                    languageMatch = link;
                }
            }
            // no exact match, try for country
            if (countryMatch != null) {
                return countryMatch;
            }
            // no country match, try for language
            if (languageMatch != null) {
                return languageMatch;
            }
        }
        // Also reached while links is still null, that is before the first load has finished.
        return defaultLink;

    }

    public static void loadLinks(final Context context) {
        // Once a list is published, later calls do nothing; calls made before that each start a
        // thread, but the second check under lock lets only the first one read the file.
        if (links == null) {
            // Loading runs off the caller's thread. Until it finishes, findLink falls back to
            // defaultLink.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (links == null) {
                            // The list is published when reading ends, so a failed read leaves it
                            // empty or partial and it is never reloaded.
                            List<SocialLink> loaded = new ArrayList<SocialData.SocialLink>();
                            InputStream is = null;
                            BufferedReader reader = null;
                            try {
                                is = context.getAssets().open("socialData.txt");
                                reader = new BufferedReader(new InputStreamReader(is));
                                String line;
                                do {
                                    line = reader.readLine();
                                    if (line != null) {
                                        SocialLink aLink = SocialLink.fromLine(line);
                                        if (aLink != null) {
                                            loaded.add(aLink);
                                            // A wildcard row replaces the fallback, so findLink
                                            // returns it when nothing more specific matches; if
                                            // several such rows exist the last one wins.
                                            if (aLink.getLanguage().equals("*")
                                                    && aLink.getCountry().equals("*")) {
                                                defaultLink = aLink;
                                            }
                                        }
                                    }
                                } while (line != null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                IoUtils.closeQuietly(is);
                                IoUtils.closeQuietly(reader);
                                links = loaded;
                            }
                        }
                    }
                }
            });
            t.start();
        }
    }
}
