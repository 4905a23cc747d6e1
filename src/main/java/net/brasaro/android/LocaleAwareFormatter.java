package net.brasaro.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Locale;

import com.solvito.util.Logger;

import unnamed.ComponentHolder;
import unnamed.DisplayUtils;
import unnamed.SecondaryStore;

/**
 * Provides localised labels and durations, and keeps the app locale in step with the stored
 * language and country settings.
 */
public class LocaleAwareFormatter extends net.brasaro.android.api.LocaleSettings {

    private final static String LOG_TAG = Logger.buildTag("farescout", LocaleAwareFormatter.class);

    private final ComponentHolder componentHolder = ComponentHolder.create();

    private Context context;
    private AppSettings settings;


    //Constructor
    public LocaleAwareFormatter(final Context context) {
        super();

        // The application context is kept so this long-lived object does not hold an Activity.
        this.context = context.getApplicationContext();
        // Requires AppSettings.getInstance to have run earlier, since getRefreshedInstance does
        // not create the instance.
        this.settings = AppSettings.getRefreshedInstance();

        // Applies the stored language (getTitle) and country as soon as the formatter exists.
        applyLocale(new Locale(this.settings.getTitle(), this.settings.getCountryCode()));

    }

    /**
     * gets localised value of "any city"
     *
     * @return localised "any city" city text
     */
    @Override
    public final String getAnyCityLabel() {

        return this.context.getResources().getString(R.string.city_any_label);

    }

    /**
     * gets localised value of "multiplle airlines"
     *
     * @return localised "multiple airlines" airline text
     */
    @Override
    public final String getMultipleAirlinesLabel() {

        return this.context.getResources().getString(R.string.journey_multipleairlines);

    }

    /**
     * Build the label of distance unit from the given boolean value
     *
     * @param isMetric true = metric unit, false = imperial unit
     * @return distance unit label
     */
    @Override
    public final String getDistanceLabel(final boolean isMetric) {

        return isMetric ? this.context.getResources().getString(R.string.distance_metric) : this.context.getResources().getString(
                R.string.distance_imperial);

    }

    /**
     * Verify if current distance unit is metric or imperial
     *
     * @return true = is metric, false = is imperial
     */
    @Override
    public final boolean isMetric() {
        return this.settings.getDistanceUnit() == 0;
    }

    /**
     * String.format uses the default locale, which applyLocale sets.
     */
    private String formatString(final int resId, final Object... formatArgs) {
        final String str = this.context.getResources().getString(resId);

        return String.format(str, formatArgs);
    }


    /**
     * Builds and returns the localized verbose string from the passed duration integer. Verbose strings are strings for
     * general UI use, such as e.g. "3 hours 2 mins".
     *
     * @param duration Duration in integer format
     * @return Formatted string for display in the application
     */
    @Override
    public final String formatDuration(final int duration) {

        // duration is in minutes. For example, 125 gives hours 2 and minutes 5. Values below 60,
        // including negatives, use the minutes-only string.
        final int minutes = duration % 60;
        final int hours = (duration - minutes) / 60;

        String durationString = "";
        if (duration < 60) {
            durationString = formatString(R.string.duration_minutes_lower, minutes);
        } else {
            //hours ends in 0
            if (minutes == 0 && hours <= 1) { //exactly 1 hour

                durationString = formatString(R.string.duration_hour_lower, hours);

            } else if (minutes == 0 && hours > 1) { //multiple hours

                durationString = formatString(R.string.duration_hours_lower, hours);

            } else if (hours <= 1) { //exactly 1 hours and some minutes

                durationString = formatString(R.string.duration_hourminutes_lower, hours, minutes);

            } else { //multiple hours and some minutes

                durationString = formatString(R.string.duration_hoursminutes_lower, hours, minutes);

            }
        }

        return durationString;
    }


    /**
     * Builds and returns the localized short duration string from the passed duration integer. Short duration strings
     * are to be returned to compact space such as 60 minute --> 1h, 23 minutes --> 23m etc.
     *
     * @param duration Duration in integer format
     * @return Formatted string for display in the application
     */
    @Override
    public final String formatShortDuration(final int duration) {
        // For example, 90 gives hours 1 and minutes 30. 120 gives hour 2, and 23 gives minute 23.
        final int minutes = duration % 60;
        final int hours = (duration - minutes) / 60;

        String durationString = "";
        if (duration < 60) {
            durationString = formatString(R.string.duration_minute_short, minutes);
        } else if (minutes == 0) { // hours ends in 0
            durationString = formatString(R.string.duration_hour_short, hours);
        } else {
            durationString = formatString(R.string.duration_hourminute_short, hours, minutes);
        }
        return durationString;
    }

    /**
     * Only offsets 1 to 3 have a label. 0, negatives and values above 3 give an empty string.
     */
    @Override
    public final String getDayOffsetIndicator(final int dayOffset) {
        String indicator = "";

        switch (dayOffset) {
            case 1:
                indicator = this.context.getResources().getString(R.string.searchresults_nextday_indicator);
                break;
            case 2:
                indicator = this.context.getResources().getString(R.string.searchresults_twodays_indicator);
                break;
            case 3:
                indicator = this.context.getResources().getString(R.string.searchresults_threedays_indicator);
                break;
        }

        return indicator;
    }

    @Override
    // Set the country locale
    protected final void updateCountryCode(final String countryCode) {

        // The country is stored first, so getTitle() and later reads agree with the applied
        // locale.
        this.settings.setCountryCode(countryCode);
        applyLocale(new Locale(this.settings.getTitle(), countryCode));
    }

    @Override
    // Get the country locale
    protected final String readCountryCode() {

        return this.settings.getCountryCode();
    }

    @Override
    // Set the language locale
    protected final void updateLanguageCode(final String languageCode) {

        final String msg = "Updating languagecode to " + languageCode;

        // The language is stored first. getTitle() may still replace an unsupported code when it
        // is next read.
        this.settings.setLanguageCode(languageCode);
        applyLocale(new Locale(languageCode, this.settings.getCountryCode()));
    }

    @Override
    // Get the language locale
    protected final String readLanguageCode() {

        return this.settings.getTitle();
    }

    @Override
    protected final void updateCurrencyCode(final String currencyCode) {

        this.settings.setCurrencyCode(currencyCode);
    }

    @Override
    protected final String readCurrencyCode() {

        return this.settings.getCurrencyCode();
    }

    @Override
    public final void refreshLocale() {
        applyLocale(new Locale(this.settings.getTitle(), this.settings.getCountryCode()));
    }

    /**
     * Changes the locale for the whole process and for the app resources. On the first call it
     * records the system locale together with the language, country and currency settings. This
     * must happen before Locale.setDefault below, because AppSettings.getLocale reads the current
     * default.
     */
    private void applyLocale(final Locale locale) {
        final Locale initialSystemLocale = this.settings.getInitialSystemLocale();
        Locale newLocale = locale;
        if (initialSystemLocale == null) {
            this.settings.saveInitialSystemLocale(AppSettings.getLocale());
        }

        final String language = newLocale.getLanguage();
        // Maps the "zh-hans" and "zh-hant" language codes from AppSettings.getLocale back to real
        // locales.
        if ("zh-hans".equalsIgnoreCase(language)) {
            newLocale = Locale.CHINA;
        }
        if ("zh-hant".equalsIgnoreCase(language)) {
            newLocale = Locale.TAIWAN;
        }

        // If the locale is not supported, fall back to its language alone, then to English

        if (!SecondaryStore.isSupported(newLocale)) {
            final String newLanguage = newLocale.getLanguage();
            newLocale = new Locale(newLanguage);

            if (!SecondaryStore.isSupported(newLocale)) {
                newLocale = Locale.ENGLISH;
            }
        }

        Locale.setDefault(newLocale);
        final Configuration config = this.context.getResources().getConfiguration();

        config.locale = newLocale;

        // Null metrics keep the current display metrics.
        this.context.getResources().updateConfiguration(config, null);
    }


    /**
     * Each icon is cached together with its text. It is rebuilt whenever getIconText returns a
     * different text, such as after a locale change.
     */
    private String sortIconKey;
    private Drawable sortIcon;

    private String greyIconKey;
    private Drawable greyIcon;

    private String whiteIconKey;
    private Drawable whiteIcon;

    public final Drawable getSortIcon() {
        if (this.sortIconKey == null || this.sortIcon == null || !this.sortIconKey.equals(getIconText(this.context))) {
            this.sortIconKey = getIconText(this.context);
            this.sortIcon = createTextDrawable(this.sortIconKey, this.context.getResources().getColor(R.color.sort_dialog_icon_colour), this.context);
        }

        return this.sortIcon;
    }

    public final Drawable getGreyIcon() {
        if (this.greyIconKey == null || this.greyIcon == null || !this.greyIconKey.equals(getIconText(this.context))) {
            this.greyIconKey = getIconText(this.context);
            this.greyIcon = createTextDrawable(this.greyIconKey, this.context.getResources().getColor(R.color.palette_darkest_grey), this.context);
        }

        return this.greyIcon;
    }

    public final Drawable getWhiteIcon() {
        if (this.whiteIconKey == null || this.whiteIcon == null || !this.whiteIconKey.equals(getIconText(this.context))) {
            this.whiteIconKey = getIconText(this.context);
            this.whiteIcon = createTextDrawable(this.whiteIconKey, this.context.getResources().getColor(R.color.palette_layout_white), this.context);
        }

        return this.whiteIcon;
    }

    /**
     * Draws text into a bitmap padded on every side. The width is the measured width plus padding
     * twice. The height is the text bounds height plus padding twice.
     */
    private static Drawable createTextDrawable(final String text, final int textColor, final Context context) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtils.toPixels(18f, context));

        final Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        final float textWidth = paint.measureText(text);
        final int padding = DisplayUtils.toPixelSize(4, context);
        textRect.inset(-padding, -padding);
        final Bitmap textBitmap = Bitmap.createBitmap((int) (textWidth + padding + padding), textRect.height(),
                Bitmap.Config.ARGB_4444);

        final Canvas bitmapCanvas = new Canvas(textBitmap);
        // The baseline is padding minus the bounds top, so the glyph top sits at the padding. For
        // example, with padding 8 and bounds top -20, the baseline is at 28.
        bitmapCanvas.drawText(text, padding, textRect.height() - textRect.bottom, paint);

        return new BitmapDrawable(context.getResources(), textBitmap);
    }
}
