/*
 * Runs the settings screen, where the user picks currency, billing country, language, distance
 * unit and date-picker style, turns the remember-filters option on or off, and clears search
 * history. reloadItems builds the sorted code lists and their list adapters, and refreshRows binds
 * each row to its current value and to a click listener that opens a managed dialog by ID. A
 * choice in a dialog writes the new value to LocaleAwareFormatter or AppSettings, records an
 * analytics event and calls reloadSettings, which rebuilds the items and rows on the UI thread.
 * Language codes other than the two debug codes are stored in the static pendingLanguage and
 * applied by a background task. The remember-filters box is only persisted when
 * saveRememberFilters runs, from onPause or reloadSettings.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvito.android.icu.util.Currency;
import com.solvito.android.sqlite3database.DatabaseInstaller;
import com.solvito.android.sqlite3database.Sqlite3DatabaseAndroidConfiguration;
import com.solvito.util.Logger;
import com.solvito.util.StringUtils;
import com.google.analytics.tracking.android.o;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.brasaro.android.AppSettings;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.RecentPlaces;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.ads.AdStatusListener;
import net.brasaro.android.ads.AdsManager;
import net.brasaro.android.analytics.AccessibilityState;
import net.brasaro.android.analytics.ActionBarEvents;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.SettingsEvents;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;
import net.brasaro.android.service.SkyscannerService;
import net.brasaro.android.ui.NavigationDrawer;
import net.brasaro.android.ui.SettingsRowView;
import net.brasaro.android.utility.CountryNameFormatter;

import unnamed.ActivityCallbacks;
import unnamed.ActivityListener;
import unnamed.ActivityTrackingTask;
import unnamed.MultiWindowStack;
import unnamed.PageTracker;
import unnamed.ServiceRegistry;
import unnamed.StorageUtils;

public class SettingsActivity extends SkyscannerFragmentActivity {
    private static final String logTag = Logger.buildTag("skyscanner", SettingsActivity.class);
    /**
     * Bundle key under which languageChanged survives a recreation of the activity; initialize
     * reads it back.
     */
    private static final String STATE_LANGUAGE_CHANGED = "STATE_LANGUAGE_CHANGED";

    /**
     * Language code chosen in the dialog and handed to the background task; being static, it is
     * still there when onResume restarts the task on a new instance.
     */
    static String pendingLanguage;
    
    /**
     * Bit field passed to setResult; the clear-history confirmation ORs in bit 1, so 0 becomes 1
     * and stays 1 on repeat clears.
     */
    int resultFlags = 0;
    
    /**
     * IDs for the managed dialogs, dispatched in onCreateDialog and onPrepareDialog.
     */
    @SuppressWarnings("deprecation")
    static final int DIALOG_LANGUAGE_NOSPACE_ID = 6987;
    static final int DIALOG_LANGUAGE_ID = 6984;
    static final int DIALOG_CURRENCY_ID = 6985;
    static final int DIALOG_COUNTRY_ID = 6983;
    static final int DIALOG_UNITS_ID = 6986;
    static final int DIALOG_DATE_PICKER_ID = 6990;
    static final int DIALOG_CLEAR_HISTORY_ID = 6988;
    static final int DIALOG_CLOSE_TABS_ID = 6989;
        
    /**
     * Five dialog IDs that are discarded with removeDialog after a country or language change, so
     * the next showDialog builds them again instead of reusing a cached instance.
     */
    static final int[] dialogIds = {
        DIALOG_UNITS_ID,
        DIALOG_DATE_PICKER_ID,
        DIALOG_LANGUAGE_NOSPACE_ID,
        DIALOG_CLEAR_HISTORY_ID,
        DIALOG_CLOSE_TABS_ID
    };
    
    /**
     * When true, onResume starts the language task again with pendingLanguage.
     */
    @SuppressWarnings("deprecation")
    static boolean needsRefresh = false;
    
    /**
     * History store cleared together with searchHistory by the clear-history dialog; its emptiness
     * also drives the clear button state.
     */
    RecentSearchManager historyStore;
    RecentPlaces searchHistory;

    private TextView clearHistoryButton;
    private CheckBox rememberFiltersCheckBox;
    private TextView rememberFiltersLabel;
    
    private AnalyticsHelper analyticsHelper;
    
    AppSettings settings;

    /**
     * Navigation drawer and page-tracking helpers; refreshRows replaces both on every call.
     */
    private ActivityListener actionBarItem;
    private ActivityListener drawerItem;
    
    /**
     * At most one language task is held; it is cancelled in onPause and whenever a new one starts.
     */
    private AsyncTask<String, Void, Boolean> languageTask;

    private SettingsRowView currencyRow;
    private SettingsRowView countryRow;
    private SettingsRowView languageRow;
    private SettingsRowView distanceUnitRow;
    private SettingsRowView datePickerRow;

    /**
     * Countries sorted by display name; countryAdapter.getItem reads this field, so the index a
     * dialog reports maps into this list.
     */
    List<CountryItem> countries;

    /**
     * Null means the list is rebuilt and sorted on the next getLanguages or getCurrencies call;
     * reloadItems resets both.
     */
    private List<String> languageCodes;
    private List<String> currencyCodes;

    ArrayAdapter<CountryItem> countryAdapter;
    private ArrayAdapter<String> currencyAdapter;
    private ArrayAdapter<String> languageAdapter;
    ArrayAdapter<String> distanceUnitAdapter;
    ArrayAdapter<String> datePickerAdapter;

    /**
     * Per-code cache for getCurrencySymbol, emptied in reloadItems so text is rebuilt in the
     * current locale.
     */
    private Map<String, String> currencySymbolCache = new HashMap<String, String>();

    /**
     * The returned runnable only records a home click for the settings context.
     */
    @SuppressWarnings("boxing")
    @Override
    protected final Runnable getHomeFallback() {
        return new Runnable() {

            @Override
            public final void run() {
                ActionBarEvents.trackHomeClick(UserContext.Settings);
            }

        };
    }

    /**
     * Both handlers are registered through the state listener before super.onCreate, so they are
     * in place while the base class runs its creation steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getStateListener().onComplete(new ActivityCallbacks(this));
        getStateListener().onComplete(new BackPressHandler(this));
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Only languageChanged is saved; everything else is rebuilt from AppSettings and
     * LocaleAwareFormatter in initialize.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_LANGUAGE_CHANGED, languageChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        
        if (savedInstanceState != null) {
            // Defaults to false when the bundle lacks the key.
            languageChanged = savedInstanceState.getBoolean(STATE_LANGUAGE_CHANGED, false);
        }
        
        // Sets up the settings, the history stores and the adapters that refreshRows and the
        // dialogs depend on.
        settings = AppSettings.getRefreshedInstance();
        historyStore = RecentSearches.getStore();
        searchHistory = new RecentPlaces(this);

        analyticsHelper = AnalyticsHelper.getInstance();
        
        reloadItems();
    }
    
    /**
     * Rebuilds every list and adapter from the current locale settings; called at start and from
     * reloadSettings after any change.
     */
    final void reloadItems() {

        currencyCodes = null;
        languageCodes = null;
        // Clearing the code lists and both name caches makes the getters below query
        // LocaleAwareFormatter and Currency again, so names follow a new language or locale.
        currencySymbolCache.clear();
        currencyNameCache.clear();

        List<CountryItem> countries = new ArrayList<CountryItem>();
        for (String countryCode : LocaleAwareFormatter.getCountryCodes()) {
            CountryItem info = createCountryItem(countryCode);
            countries.add(info);
        }
        // Sorting uses CountryItem.compareTo, which compares display names with the locale
        // collator rather than by code.
        Collections.sort(countries);
        this.countries = countries;

        this.countryAdapter = new ArrayAdapter<CountryItem>(this,
                R.layout.simple_list_item_single_choice_autoresize, countries) {
            // Reads the field rather than the list passed in, so the item always comes from
            // this.countries.
            @Override
            public CountryItem getItem(int i) {
                return SettingsActivity.this.countries.get(i);
            }
        };

        this.languageAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_single_choice_autoresize, getLanguages()) {
            @Override
            public String getItem(int i) {
                // Formats each language as its own-language name followed by the code, for example
                // a code "fr" gives the display name and then " (fr)".
                String code = getLanguages().get(i);
                Locale locale = new Locale(code);
                return String.format("%s (%s)", getLanguageDisplayName(code, locale), code);
            }
        };

        this.currencyAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_single_choice_autoresize, getCurrencies()) {
            @Override
            public String getItem(int i) {
                // Shows the result of getCurrencySymbol and, in parentheses, getCurrencyName; by
                // their code these are the currency's display name and its symbol.
                String code = getCurrencies().get(i);
                return String.format("%s (%s)", getCurrencySymbol(code), getCurrencyName(code));
            }
        };

        // Distance unit and date picker lists come straight from AppSettings labels; dialogs index
        // them by the stored int value.
        this.distanceUnitAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_single_choice_autoresize, settings.getDistanceUnitLabels());
        this.datePickerAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_single_choice_autoresize, settings.getDatePickerLabels());
    }

    @Override
    protected final void loadActivityViews() {
        // The layout is set before super.loadActivityViews so the base class works on the settings
        // layout.
        setContentView(R.layout.activity_settings_drawer);
        super.loadActivityViews();

        clearHistoryButton = (TextView) findViewById(R.id.settings_clear_history);
        rememberFiltersLabel = (TextView) findViewById(R.id.settings_row_label);
        rememberFiltersCheckBox = (CheckBox) findViewById(R.id.settings_activity_persist_filters_checkbox);

        currencyRow = (SettingsRowView) findViewById(R.id.settings_item_currency);
        countryRow = (SettingsRowView) findViewById(R.id.settings_item_country);
        languageRow = (SettingsRowView) findViewById(R.id.settings_item_language);
        distanceUnitRow = (SettingsRowView) findViewById(R.id.settings_item_distance_unit);
        datePickerRow = (SettingsRowView) findViewById(R.id.settings_item_date_picker);

        // Needs the views found above and the settings set in initialize.
        refreshRows();
    }

    @SuppressWarnings("boxing")
    final void refreshRows() {
        getSupportActionBar().setTitle(getString(R.string.settings_title));
        // The previous drawer and tracking items (null on the first call) go to onFail before the
        // new ones are created and passed to onComplete, because reloadSettings runs this method
        // again after each change.
        getStateListener().onFail(actionBarItem);
        getStateListener().onFail(drawerItem);        
        actionBarItem = new NavigationDrawer(this, getSupportActionBar(), R.string.menu_settings);
        actionBarItem.onStart();
        
        drawerItem = new ActivityTrackingTask(this) {
            @Override
            public final void onResumed() {
                super.onResumed();
                // Records the settings page view each time the activity resumes.
                PageTracker.getInstance().trackPageView("/settings/");
            }
        };
        getStateListener().onComplete(actionBarItem);
        getStateListener().onComplete(drawerItem);
        
        clearHistoryButton.setText(getString(R.string.allhistory_clear));
        rememberFiltersLabel.setText(getString(R.string.settings_label_remembermyfilters));
        // Enables or disables the clear button from the current history and window count.
        updateClearHistoryState();

        // wire up events
        rememberFiltersCheckBox.setChecked(settings.isPersistFilters());
        // The listener only logs the toggle; the value is saved later by saveRememberFilters.
        rememberFiltersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logEvent("Settings", "RememberFilters", isChecked ? "Check" : "Uncheck");
            }
        });
        // Baseline that saveRememberFilters compares against; it equals the stored setting because
        // setChecked ran just before.
        rememberFiltersInitial = rememberFiltersCheckBox.isChecked();

        // refresh list item values
        String currencyCode = LocaleAwareFormatter.getCurrencyCode();
        String currencyName = getResources().getString(R.string.settings_title_currency);
        // Value text is wrapped in t tags and followed by the parenthesised name, the same pair
        // the currency list shows.
        currencyRow.bind(currencyName, String.format("<t>%s</t> (%s)", getCurrencySymbol(currencyCode),
                getCurrencyName(currencyCode)),
                createRowClickListener("SettingsCurrencyView", DIALOG_CURRENCY_ID));

        // The country row shows the display name of the current billing country, built fresh
        // instead of looked up in countries.
        countryRow.bind(getResources().getString(R.string.settings_title_homecountry),
                createCountryItem(LocaleAwareFormatter.getCountryCode()).displayName,
                createRowClickListener("SettingsBillingCountryView", DIALOG_COUNTRY_ID));

        String languageCode = LocaleAwareFormatter.getLanguageCode();
        String languageName = getResources().getString(R.string.settings_title_language);
        // Same name-and-code format as the language list entries.
        languageRow.bind(languageName, String.format("<t>%s</t> (%s)",
                getLanguageDisplayName(languageCode, new Locale(languageCode)), languageCode),
                createRowClickListener("SettingsLanguageView", DIALOG_LANGUAGE_ID));

        // A null event name makes the click listener skip tracking for this row.
        distanceUnitRow.bind(getResources().getString(R.string.settings_title_locationservices),
                settings.getDistanceUnitLabel(settings.getDistanceUnit()),
                createRowClickListener(null, DIALOG_UNITS_ID));

        datePickerRow.bind(getResources().getString(R.string.settings_datepicker_style),
                settings.getDatePickerLabel(settings.getDatePicker()),
                createRowClickListener("SettingsDatePickerView", DIALOG_DATE_PICKER_ID));

		// Hides the divider view inside the date picker row.
		datePickerRow.findViewById(R.id.settings_divider).setVisibility(View.GONE);

    }

	/**
	 * Builds the shared row click handler: records the optional event, then shows the dialog by
	 * ID.
	 */
	private View.OnClickListener createRowClickListener(final String eventName, final int DialogId) {
		return new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (eventName != null) {
					AnalyticsEvents.trackEvent(eventName);
				}
				showDialog(DialogId);
			}
		};
	}

    boolean languageChanged = false;
    @SuppressWarnings("boxing")
    @Override
    protected void onPause() {
        // Unsaved remember-filters changes are written before leaving the screen.
        saveRememberFilters();
        
        if (languageTask != null) {
            // cancel(false) lets a running background step finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute; nulling the field lets the task object be
            // dropped.
            languageTask.cancel(false);
            languageTask = null;
        }
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending language change resumes here with the language kept in pendingLanguage.
        if (needsRefresh) {
            startLanguageTask();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is recorded; every key still goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ActionBarEvents.trackMenuClick(UserContext.Settings);
        }
        
        return super.onKeyUp(keyCode, event);
    }

    private boolean actionBarBackPressed = false;

    private boolean rememberFiltersInitial = false;

    @SuppressWarnings("boxing")
    @Override
    public void onBackPressed() {
        ActionBarEvents.trackBackClick(UserContext.Settings);
        
        // Both back events carry the activity name and whether the screen is in landscape.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ActivityName", "SettingsActivity");
        parameters.put("Orientation", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Not Landscape");
        // The flag is reset after use, so a following back press is counted as a hardware press
        // unless the flag is set again.
        if (actionBarBackPressed) {
            AnalyticsEvents.track("ActionBarBackPressed", parameters);
            actionBarBackPressed = false;
        } else {
            AnalyticsEvents.track("HardwareBackPressed", parameters);
        }

        // After a language change a service intent with the refresh-all widget action is started,
        // with the logging extra set to false.
        if (languageChanged) {

            // Make an intent to kick off the widget service if it's not running already
            Intent widgetIntent = new Intent(getApplicationContext(), SkyscannerService.class);
            widgetIntent.setAction("ACTION_APP_WIDGET_REFRESH_ALL");
            widgetIntent.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
            getApplicationContext().startService(widgetIntent);
        }

        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Delegates with an empty bundle; the two-argument version does not read args.
        return onCreateDialog(id, new Bundle());
    }

    @SuppressWarnings("boxing")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Stays null for an ID not handled below.
        Dialog dialog = null;

        // Each list dialog is cached by the activity after its first showDialog; the removeDialog
        // calls in its listeners discard it so the next show picks up the rebuilt adapter and the
        // current checked item.
        switch (id) {
            case DIALOG_UNITS_ID:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_title_locationservices)
                        .setNegativeButton(R.string.settings_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SettingsActivity.this.removeDialog(DIALOG_UNITS_ID);
                                        SettingsEvents.trackSettingCancel(SettingType.DistanceUnit);
                                    }
                                })
                        .setSingleChoiceItems(distanceUnitAdapter, settings.getDistanceUnit(), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SettingsActivity.this.removeDialog(DIALOG_UNITS_ID);

                                // The old label is read before setDistanceUnit so the event
                                // records both values.
                                String oldUnit = distanceUnitAdapter.getItem(settings.getDistanceUnit());
                                String newUnit = distanceUnitAdapter.getItem(which);
                                SettingsEvents.trackSettingChanged(SettingType.DistanceUnit, oldUnit, newUnit);
                                // Stores the list index as the unit value; the list order matches
                                // getDistanceUnitLabels.
                                settings.setDistanceUnit(which);
                                SettingsActivity.this.reloadSettings();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SettingsActivity.this.removeDialog(DIALOG_UNITS_ID);
                            }
                        }).create();
                break;
            case DIALOG_COUNTRY_ID:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_title_homecountry)
                        .setNegativeButton(R.string.settings_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SettingsActivity.this.removeDialog(DIALOG_COUNTRY_ID);
                                    SettingsEvents.trackSettingCancel(SettingType.BillingCountry);
                                }
                            })
                        .setSingleChoiceItems(countryAdapter, findBillingCountryIndex(), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Discards the other cached dialogs; exceptions from removeDialog
                                // are ignored so one failure does not stop the loop.
                                for (int id : dialogIds) {
                                    try {
                                        removeDialog(id);
                                    } catch (Exception ignore) {
                                    }
                                }
                                
                                // Read before setBillingCountry so the event has the previous
                                // code.
                                String oldCountry = LocaleAwareFormatter.getCountryCode();
                                String newCountry = countryAdapter.getItem(which).code;
                                LocaleAwareFormatter.setBillingCountry(newCountry);

                                // Registers this activity with the ads manager after the country
                                // changes; the cast requires the activity's type to implement
                                // AdStatusListener.
                                AdsManager.getInstance().registerListener((AdStatusListener) SettingsActivity.this);

                                // Tracker dimensions are refreshed after the change, passing the
                                // current accessibility state.
                                AnalyticsHelper.setTrackerDimensions(o.a((Context) null).a(), 
                                        new AccessibilityState(SettingsActivity.this).isAccessibilityEnabled());

                                SettingsEvents.trackSettingChanged(SettingType.BillingCountry, oldCountry, newCountry);
                                
                                SettingsActivity.this.reloadSettings();
                                
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SettingsActivity.this.removeDialog(DIALOG_COUNTRY_ID);
                            }
                        }).create();
                break;
            case DIALOG_CURRENCY_ID:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_title_currency)
                        .setNegativeButton(R.string.settings_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SettingsActivity.this.removeDialog(DIALOG_CURRENCY_ID);
                                        SettingsEvents.trackSettingCancel(SettingType.Currency);
                                    }
                                })

                        .setSingleChoiceItems(currencyAdapter, findCurrencyIndex(), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Here the dialog is removed before it is dismissed, the reverse
                                // of the other lists; both steps still finish before the settings
                                // reload.
                                SettingsActivity.this.removeDialog(DIALOG_CURRENCY_ID);
                                dialog.dismiss();
                                
                                String oldCurrency = LocaleAwareFormatter.getCurrencyCode();
                                // Uses getCurrencies, the same list the adapter indexes, so which
                                // maps straight to a code.
                                String newCurrency = getCurrencies().get(which);
                                LocaleAwareFormatter.setCurrencyCode(newCurrency);
                                AnalyticsHelper.setTrackerDimensions(o.a(SettingsActivity.this).a(), 
                                    new AccessibilityState(SettingsActivity.this).isAccessibilityEnabled());

                                SettingsEvents.trackSettingChanged(SettingType.Currency, oldCurrency, newCurrency);
                                
                                SettingsActivity.this.reloadSettings();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SettingsActivity.this.removeDialog(DIALOG_CURRENCY_ID);
                            }
                        }).create();
                break;
            case DIALOG_LANGUAGE_ID:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_title_language)
                        .setNegativeButton(R.string.settings_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SettingsActivity.this.removeDialog(DIALOG_LANGUAGE_ID);
                                        SettingsEvents.trackSettingCancel(SettingType.Language);
                                    }
                                })
                        .setSingleChoiceItems(languageAdapter, findLanguageIndex(), new DialogInterface.OnClickListener() {
                            @SuppressWarnings("boxing")
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same cleanup loop as after a country change.
                                for (int id : dialogIds) {
                                    try {
                                        removeDialog(id);
                                    } catch (Exception ignore) {
                                    }
                                }
                                // Both codes are taken before any change so the event records the
                                // transition.
                                String oldLanguage = LocaleAwareFormatter.getLanguageCode();
                                String newLanguage = getLanguages().get(which);
                                
                                SettingsEvents.trackSettingChanged(SettingType.Language, oldLanguage, newLanguage);
                                
                                // The two debug codes are applied at once and the screen reloads;
                                // every other code goes through the background task.
                                if (newLanguage.equals("xx") || newLanguage.equals("xy")) {
                                    //debug languages
                                    LocaleAwareFormatter.setLanguageCode(newLanguage);
                                    AnalyticsHelper.setTrackerDimensions(o.a(SettingsActivity.this).a(), 
                                            new AccessibilityState(SettingsActivity.this).isAccessibilityEnabled());
                                    SettingsActivity.this.reloadSettings();
                                }  else {
                                    // Kept in the static field so startLanguageTask, and a later
                                    // onResume, can read it.
                                    SettingsActivity.pendingLanguage = newLanguage;
                                    startLanguageTask();
                                }

                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SettingsActivity.this.removeDialog(DIALOG_LANGUAGE_ID);
                            }
                        }).create();
                break;
            case DIALOG_CLEAR_HISTORY_ID:
                // Message text depends on whether the search API reports a logged-in user.
                int messageRes = ServiceRegistry.getSearchApi().isLoggedIn() ? R.string.recentsearches_clear_message_social : R.string.allhistory_clear_message;
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.allhistory_clear).setMessage(messageRes).setPositiveButton(R.string.favouritesearches_dialog_delete_ok,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog,
                                            int which) {                                        
                                        // Clears the history store, saves it if changed, and
                                        // clears the recent places list.
                                        historyStore.clearAll(SearchSocialLauncher.create(SettingsActivity.this));
                                        historyStore.saveIfDirty();
                                        searchHistory.clear();

                                        AnalyticsLogger.logEvent("Settings", "ClearHistory", "Click");                                        
                                        // Sets bit 1 of the result so the caller can tell history
                                        // was cleared.
                                        resultFlags |= 1;
                                        setResult(resultFlags);

                                        updateClearHistoryState();
                                        // With more than one open window the user is offered to
                                        // close them, since those are not cleared here.
                                        if (MultiWindowStack.getInstance().getCount() > 1) {
                                            showDialog(DIALOG_CLOSE_TABS_ID);
                                        }
                                    }

                                }).setNegativeButton(R.string.favouritesearches_dialog_delete_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsEvents.trackSettingCancel(SettingType.History);
                            }})
                        .create();
                break;
            case DIALOG_CLOSE_TABS_ID:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_close_tabs_title).setMessage(R.string.settings_close_tabs_message)
                        .setPositiveButton(R.string.settings_close_tabs_close_all, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Closing all windows can disable the clear button when history is
                                // already empty.
                                MultiWindowStack.getInstance().clearAll();
                                updateClearHistoryState();
                            }
                        })
                        .setNegativeButton(R.string.settings_close_tabs_keep_all, null).create();
                break;
            case DIALOG_LANGUAGE_NOSPACE_ID:
                // Assumes the installer instance is a Sqlite3DatabaseAndroidConfiguration; the
                // message depends on where the database is installed.
                Sqlite3DatabaseAndroidConfiguration config = (Sqlite3DatabaseAndroidConfiguration) DatabaseInstaller.getInstance();
                Sqlite3DatabaseAndroidConfiguration.DatabaseLocation target = config.getLocation();
                String error = null;
                // Free space is shown in megabytes, rounded up, for internal or external storage
                // to match the install location.
                if (target.location == Sqlite3DatabaseAndroidConfiguration.InstallLocation.INTERNAL) {
                    String availableString = StringUtils.roundUpString(StorageUtils.formatMegabytes(StorageUtils.getInternalAvailableBytes())) + "MB";
                    error = String.format(getResources().getString(R.string.database_language_nospace_internal), availableString);
                } else if (target.location == Sqlite3DatabaseAndroidConfiguration.InstallLocation.EXTERNAL) {
                    String availableString = StringUtils.roundUpString(StorageUtils.formatMegabytes(StorageUtils.getExternalAvailableBytes())) + "MB";
                    error = String.format(getResources().getString(R.string.database_language_nospace_external), availableString);
                }
                // If the location is neither INTERNAL nor EXTERNAL, error stays null and the
                // dialog has no message text.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_title_language).setMessage(error)
                        .setPositiveButton(R.string.favouritesearches_dialog_delete_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_DATE_PICKER_ID:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.settings_datepicker_style)
                    .setNegativeButton(R.string.settings_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SettingsActivity.this.removeDialog(DIALOG_DATE_PICKER_ID);
                                    SettingsEvents.trackSettingCancel(SettingType.DatePicker_Calendar);
                                }
                            })
                    .setSingleChoiceItems(datePickerAdapter, settings.getDatePicker(), new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SettingsActivity.this.removeDialog(DIALOG_DATE_PICKER_ID);
                            // Old label read before setDatePicker; the event type comes from the
                            // new index, for example which 1 reports DatePicker_Spinner and which
                            // 0 DatePicker_Calendar.
                            String oldDatePicker = datePickerAdapter.getItem(settings.getDatePicker());
                            String newDatePicker = datePickerAdapter.getItem(which);
                            SettingsEvents.trackSettingChanged(
                                    (which == 0) ? SettingType.DatePicker_Calendar : SettingType.DatePicker_Spinner, 
                                    oldDatePicker, newDatePicker);

                            settings.setDatePicker(which);
                            SettingsActivity.this.reloadSettings();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SettingsActivity.this.removeDialog(DIALOG_DATE_PICKER_ID);
                        }
                    }).create();
                break;
            default:
                break;
        }

        // Null for an unknown ID.
        return dialog;

    }

    /**
     * The button stays enabled while there is history to clear or more than one window to close;
     * for example empty history with two windows still enables it.
     */
    final void updateClearHistoryState() {
        boolean socialHist = !historyStore.isEmpty();
        boolean multiTabs = MultiWindowStack.getInstance().getCount() > 1;
        clearHistoryButton.setEnabled(socialHist || multiTabs);
    }

    /**
     * Starts the language task with the current pendingLanguage, cancelling any earlier task first
     * so only one runs.
     */
    final void startLanguageTask() {
        if (languageTask != null) {
            languageTask.cancel(false);
        }
        languageTask = new AsyncUpDaterTask(this);
        String[] params = new String[] {pendingLanguage};
        
        // Runs through AsyncTaskInstrumentation.execute when the task is an AsyncTask, otherwise
        // through execute; both pass the one-element params array.
        if (languageTask instanceof AsyncTask<?, ?, ?>) {
            AsyncTaskInstrumentation.execute((AsyncTask<?, ?, ?>) languageTask, params);
        } else {
            languageTask.execute(params);
        } 
    }

    /**
     * Runs before each showing of a cached dialog and scrolls each list to the stored value, since
     * the value may have changed since the dialog was built.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // select the appropriate current value in each dialog list
            case DIALOG_DATE_PICKER_ID:
                ((AlertDialog) dialog).getListView().setSelection(settings.getDatePicker());
                break;
            case DIALOG_UNITS_ID:
                ((AlertDialog) dialog).getListView().setSelection(settings.getDistanceUnit());
                break;
            case DIALOG_COUNTRY_ID:
                ((AlertDialog) dialog).getListView().setSelection(findBillingCountryIndex());
                break;
            case DIALOG_CURRENCY_ID:
                ((AlertDialog) dialog).getListView().setSelection(findCurrencyIndex());
                break;
            case DIALOG_LANGUAGE_ID:
                ((AlertDialog) dialog).getListView().setSelection(findLanguageIndex());
                break;
        }
    }

    /**
     * An empty language with the country code makes a country-only Locale for
     * CountryNameFormatter.
     */
    private CountryItem createCountryItem(String countryCode) {
        final CountryItem info = new CountryItem();
        info.displayName = new CountryNameFormatter().formatCountry(new Locale("", countryCode));
        info.code = countryCode;
        return info;
    }

    /**
     * Position of the current billing country in the sorted countries list, or -1 if absent; -1
     * leaves the single-choice list with no checked item.
     */
    private int findBillingCountryIndex() {
        int i = 0;

        for (CountryItem item : this.countries) {
            if (item.code.equals(LocaleAwareFormatter.getCountryCode())) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Orders currency codes by the collator applied to getCurrencySymbol results, which fills the
     * symbol cache during the sort.
     */
    final class CurrencyComparator implements Comparator {
        private SettingsActivity activity = SettingsActivity.this;

        @Override
        public final int compare(Object a1, Object b1) {
            String a2 = (String) a1;
            String b2 = (String) b1;
            
            String as = activity.getCurrencySymbol(a2);
            String bs = activity.getCurrencySymbol(b2);
            
            return LocaleAwareFormatter.getCollator().compare(as, bs);
        }
        
    }
    
    /**
     * Built and sorted in place on first use after reloadItems, then reused until reloadItems
     * clears it.
     */
    public final List<String> getCurrencies() {
        if (currencyCodes == null) {
            currencyCodes = LocaleAwareFormatter.getCurrencyCodes();
            Collections.sort(currencyCodes, new CurrencyComparator());
        }
        
        return currencyCodes;
    }

    /**
     * Position of the current currency in getCurrencies, or -1 if not found.
     */
    private int findCurrencyIndex() {
        int i = 0;
        for (String code : getCurrencies()) {
            if (code.equals(LocaleAwareFormatter.getCurrencyCode())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Sorted in plain string order of the codes, in place, and cached until reloadItems clears it.
     */
    public final List<String> getLanguages() {
        if (languageCodes == null) {
            List<String> codes = LocaleAwareFormatter.getLanguageCodes();
            Collections.sort(codes);
            
            languageCodes = codes;
        }
        return languageCodes;
    }

    /**
     * Position of the current language code in getLanguages, or -1 if not found.
     */
    private int findLanguageIndex() {
        int i = 0;
        for (String code : getLanguages()) {
            if (code.equals(LocaleAwareFormatter.getLanguageCode())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Country entry for the list: a code plus its display name.
     */
    @SuppressWarnings("boxing")
    final class CountryItem implements Comparable {
        private SettingsActivity activity = SettingsActivity.this;

        String displayName;
        String code;

        /**
         * Collator comparison of display names, so the order follows the current locale.
         */
        @Override
        public final int compareTo(Object o) {
            CountryItem comparedCountry = (CountryItem) o;
            return LocaleAwareFormatter.getCollator().compare(displayName, comparedCountry.displayName);
        }

        /**
         * ArrayAdapter shows each entry through toString, so the list shows display names.
         */
        @Override
        public final String toString() {
            return displayName;
        }
    }
    
    // Fixed display names for codes the Locale cannot name, including the debug languages
    @SuppressWarnings("boxing")
    private static String getLanguageDisplayName(String code, Locale locale) {
        // The two Chinese script codes are matched ignoring case; the other special codes must
        // match exactly.
        if (code.equalsIgnoreCase("zh-Hans")) {
            return "\u7B80\u4F53\u4E2D\u6587";
        } else if (code.equalsIgnoreCase("zh-Hant")) {
            return "\u7E41\u9AD4\u4E2D\u6587";
        } else if (code.equals("no")) {
            return "Norsk";
        } else if (code.equals("ph")) {
            return "Filipino";
        } else if (code.equals("xy")) {
            return "longest strings";
        } else if (code.equals("xx")) {
            return "debug keys";
        } else {
            // Other codes use the language name in that language itself, since the same locale is
            // passed as the display locale.
            return locale.getDisplayLanguage(locale);
        }
    }

    /**
     * Saves remember-filters first, because refreshRows resets the checkbox and baseline from the
     * stored setting and would drop an unsaved toggle.
     */
    @SuppressWarnings("boxing")
    public final void reloadSettings() {
        saveRememberFilters();

        // The rebuild is posted to the UI thread because it touches views and can be called from
        // any thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                settings = AppSettings.getRefreshedInstance();
                // Expires every cached search result after a settings change.
                SearchResultsCache.getInstance(SettingsActivity.this).expireAll();

                reloadItems();
                refreshRows();
            }
        });

    }

    /**
     * Returns the currency display name for the current locale, cached by code until reloadItems.
     */
    protected final String getCurrencySymbol(String currencyCode) {
        String symbol = currencySymbolCache.get(currencyCode);
        if (symbol == null) {
            Currency currency = Currency.forCode(currencyCode, this);
            symbol = currency.getDisplayName(LocaleAwareFormatter.getLocale());
            currencySymbolCache.put(currencyCode, symbol);
        }
        return symbol;
    }

    private Map<String, String> currencyNameCache = new HashMap<String, String>();
    /**
     * Returns the currency symbol for the current locale, cached by code in a separate map until
     * reloadItems.
     */
    final String getCurrencyName(String currencyCode) {
        String name = currencyNameCache.get(currencyCode);
        if (name == null) {
            Currency currency = Currency.forCode(currencyCode, this);
            name = currency.getSymbol(LocaleAwareFormatter.getLocale());
            currencyNameCache.put(currencyCode, name);
        }
        return name;
    }

    /**
     * Flips the checkbox, which fires its logging listener; the value is saved later.
     */
    public void onClickPersistFiltersContainer(View v) {
        rememberFiltersCheckBox.setChecked(!rememberFiltersCheckBox.isChecked());
    }

    /**
     * The confirmation dialog does the clearing.
     */
    public void onClickClearHistory(View v) {
        showDialog(DIALOG_CLEAR_HISTORY_ID);
    }

    /**
     * Writes and tracks the setting only when the checkbox differs from the baseline, then moves
     * the baseline; for example baseline false and box checked saves true and sends "On", and a
     * second call does nothing.
     */
    private void saveRememberFilters() {
        if (rememberFiltersInitial != rememberFiltersCheckBox.isChecked()) {
            settings.setPersistFilters(rememberFiltersCheckBox.isChecked());
            Map<String, String> params = new HashMap<String, String>();
            params.put("SetTo", rememberFiltersCheckBox.isChecked() ? "On" : "Off");
            AnalyticsEvents.track("SettingsRememberMyFilters", params);
            rememberFiltersInitial = rememberFiltersCheckBox.isChecked();
        }
    }

    /**
     * Setting categories passed to SettingsEvents for change and cancel events; the date picker
     * has one value per style.
     */
    public enum SettingType {
        
        Currency,
        BillingCountry,
        Language,
        DistanceUnit,
        DatePicker_Calendar,
        History,
        DatePicker_Spinner
    }
}
