// Stand-in for the Google Ads SDK (search ad request), which is not served: holds the query, unit id, styling and targeting, nothing is requested.
package com.google.ads.searchads;

import com.google.ads.AdRequest;

public class SearchAdRequest extends AdRequest {

    public enum BorderType {
        NONE, DASHED, DOTTED, SOLID
    }

    private boolean optionA;
    private boolean optionB;
    private BorderType borderType;
    private int backgroundColor;
    private int headerTextColor;
    private int descriptionTextColor;
    private int anchorTextColor;
    private int borderColor;
    private String adUnitId;
    private String query;
    private com.google.ads.doubleclick.a targeting;

    // Two option switches the callers turn on without naming them.
    public SearchAdRequest a() {
        optionA = true;
        return this;
    }

    public SearchAdRequest b() {
        optionB = true;
        return this;
    }

    public SearchAdRequest a(BorderType type) {
        borderType = type;
        return this;
    }

    public SearchAdRequest a(int color) {
        backgroundColor = color;
        return this;
    }

    public SearchAdRequest b(int color) {
        headerTextColor = color;
        return this;
    }

    public SearchAdRequest c(int color) {
        descriptionTextColor = color;
        return this;
    }

    public SearchAdRequest d(int color) {
        anchorTextColor = color;
        return this;
    }

    public SearchAdRequest e(int color) {
        borderColor = color;
        return this;
    }

    /** Ad unit id. */
    public SearchAdRequest b(String id) {
        adUnitId = id;
        return this;
    }

    /** Query text. */
    public SearchAdRequest a(String text) {
        query = text;
        return this;
    }

    public SearchAdRequest a(com.google.ads.doubleclick.a customTargeting) {
        targeting = customTargeting;
        return this;
    }
}
