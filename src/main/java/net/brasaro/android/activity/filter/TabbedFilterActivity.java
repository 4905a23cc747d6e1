/*
 * Lets the user refine a flight search's results across a column of tabs, each showing a fragment
 * that edits one shared Filter, and returns the edited filter to the caller as the activity
 * result. initialiseState loads the filter, search, results and execution metadata from the intent
 * or saved state, and setupViews builds the tabs through TabManager. On each tab switch,
 * TabManager takes the filter back from the outgoing fragment and passes it to a newly created
 * one. updateTabs keeps the tab indicators in step with the filter and results, and the scroll
 * helpers keep the selected indicator in view. The search service is bound in onResume and unbound
 * in onPause, and new results reach the visible fragment through onSearchResult.
 */
package net.brasaro.android.activity.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solvito.android.ui.AutoResizeTextView;

import java.util.HashMap;

import net.brasaro.android.AppSettings;
import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.SearchFilterState;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.DialogRegistry;

import unnamed.ActivityCallbacks;
import unnamed.ActivityTrackingTask;
import unnamed.ConfigHolder;
import unnamed.DeviceCapabilities;
import unnamed.DialogFactory;
import unnamed.DialogPresenter;
import unnamed.ModalMenu;

public class TabbedFilterActivity extends SkyscannerFragmentActivity implements SearchCallback, SearchServiceConnection.ServiceListener {
    /**
     * Toast message resources that onBackPressed uses when a tab's settings would leave no
     * results.
     */
    private static final int STOPS_INVALID_FLAGS_TOAST_TEXT = R.string.stopsrefine_invalid;
    private static final int AIRLINES_INVALID_TOAST_TEXT = R.string.airlinerefine_invalid;
    private static final int AIRPORTS_INVALID_DEPARTURES_TOAST_TEXT = R.string.airportrefine_insufficientdepartures;
    private static final int AIRPORTS_INVALID_DESTINATIONS_TOAST_TEXT = R.string.airportrefine_insufficientdestinations;
    private static final int AIRPORTS_INVALID_DEPARTURES_DESTINATIONS_TOAST_TEXT = R.string.airportrefine_insufficientairports_message;
    private DialogPresenter errorPresenter;
    private Filter filter = null;
    private AppSettings settings;
    private Search search;
    private SearchEngine searchEngine;
    private ItinerariesSearchResult searchResult;
    private SearchEngine.SearchExecutionMetaData searchExecutionMetaData;
    private String carrierImageBaseUrl;
    private TabHost tabHost;
    private TabManager tabManager;
    private LayoutInflater layoutInflater;
    private SearchServiceConnection searchService;
    /**
     * Guards the assignment of searchResult in onSearchResult, which can be called off the UI
     * thread.
     */
    private final Object lock = new Object();

    /**
     * Last measured heights of the scroll view and tab widget. onStart resets them to zero so that
     * the next layout pass counts as a change, and isTabFullyVisible treats zero as not yet
     * measured.
     */
    private int scrollViewHeight;
    private int tabWidgetHeight;
    /**
     * Tag of the selected tab, restored from saved state or settings in setupViews and updated by
     * selectTab.
     */
    private String currentTab;
    /**
     * Non-null only while an animated scroll runs. The layout listeners skip their own scrolling
     * while it is set, so they do not fight the animation.
     */
    CountDownTimer scrollAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter built on this lifecycle is the one onError uses to show server errors.
        DialogLifecycle lifecycle = DialogRegistry.create(getSupportFragmentManager(), getStateListener(), new DialogFactory(this));
        errorPresenter = new DialogPresenter(lifecycle);

        getStateListener().onComplete(new ActivityCallbacks(this));
        getStateListener().onComplete(new ActivityTrackingTask(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the intent extras read in initialiseState, so a recreated activity
        // restores from the bundle instead of the intent. tabHost must already exist here, which
        // setupViews ensures.
        outState.putSerializable("EXTRA_FILTER", filter);
        outState.putSerializable("EXTRA_SEARCH_RESULT", searchResult);
        outState.putSerializable("EXTRA_SEARCH", search);
        outState.putSerializable("EXTRA_SEARCH_EXECUTION_METADATA", searchExecutionMetaData);
        outState.putSerializable("STATE_CURRENT_TAB", tabHost.getCurrentTabTag());
    }

    @Override
    protected final void initialiseState(Bundle savedInstanceState) {
        super.initialiseState(savedInstanceState);

        Intent intent = getIntent();
        carrierImageBaseUrl = intent.getStringExtra("EXTRA_CARRIER_IMAGE_BASE_URL");
        // Only set when restoring from a bundle that holds no tab tag. On a fresh launch
        // currentTab stays null and setupViews takes it from settings instead.
        boolean currentTabInvalid = false;
        settings = AppSettings.getRefreshedInstance();

        if (savedInstanceState == null) {
            filter = (Filter) intent.getSerializableExtra("EXTRA_FILTER");
            searchResult = (ItinerariesSearchResult) intent.getSerializableExtra("EXTRA_SEARCH_RESULT");
            search = (Search) intent.getSerializableExtra("EXTRA_SEARCH");
            searchExecutionMetaData = (SearchEngine.SearchExecutionMetaData) intent.getSerializableExtra("EXTRA_SEARCH_EXECUTION_METADATA");
        } else {
            filter = (Filter) savedInstanceState.getSerializable("EXTRA_FILTER");
            searchResult = (ItinerariesSearchResult) savedInstanceState.getSerializable("EXTRA_SEARCH_RESULT");
            search = (Search) savedInstanceState.getSerializable("EXTRA_SEARCH");
            searchExecutionMetaData = (SearchEngine.SearchExecutionMetaData) savedInstanceState.getSerializable("EXTRA_SEARCH_EXECUTION_METADATA");
            currentTab = savedInstanceState.getString("STATE_CURRENT_TAB");
            if (currentTab == null) {
              currentTabInvalid = true;
            }
        }

        // A missing filter is replaced by a new Filter, so later code never sees null here.
        if (filter == null) {
          filter = new Filter();
        }

        // The activity cannot run without results, the search and execution metadata, because
        // setupViews, onResume and updateTabs read them without null checks. It therefore fails at
        // once, as it also does when restored state lost the tab tag.
        if (searchResult == null || search == null || searchExecutionMetaData == null || currentTabInvalid) {
          StringBuilder sb = new StringBuilder();
          sb.append("searchResult = ");
          sb.append(searchResult);
          sb.append(", search = ");
          sb.append(search);
          sb.append(", searchExecutionMetaData = ");
          sb.append(searchExecutionMetaData);
          sb.append(", currentTabInvalid = ");
          sb.append(currentTabInvalid);
          throw new IllegalStateException("state has not been passed through");
        }

        SearchFilterState filterState = new SearchFilterState(searchResult.getFilterStats(), filter);
        // Counts the two kinds of inapplicable setting, giving 0 to 2. For example, an exceeded
        // limit plus flagged places gives 2, which shows dialog 1036 and logs "2" as the alert
        // count.
        int changeCount = (filterState.isLimitExceeded() ? 1 : 0) + (filterState.hasPlaces() ? 1 : 0);
        if (changeCount > 0) {
            showDialog(1036);
            AnalyticsEvents.trackEvent("FilterOptionsHaveChanged");

            HashMap<String, String> alertParams = new HashMap<String, String>();
            alertParams.put("Filter Alert Count", String.valueOf(changeCount));
            AnalyticsEvents.track("FilterAlertCount", alertParams);
        }

        // Bound in onResume and unbound in onPause.
        searchService = new SearchServiceConnection(this);
    };

    @Override
    protected final void setupViews() {
        super.setupViews();

        // Captured so the anonymous listeners below can reach the activity.
        final TabbedFilterActivity activity = this;

        // Routes through onBackPressed so the filter is validated and returned as the result.
        View.OnClickListener throwActionClick = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.onBackPressed();
            }
        };

        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and the edits
        // are dropped.
        View.OnClickListener clearFiltersClick = new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                AnalyticsEvents.trackEvent("RefineCancelled");
                activity.finish();
            }
        };

        getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.refineresults_title, clearFiltersClick, throwActionClick));

        setContentView(R.layout.activity_tabbed_filter);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost needs setup() before tabs are added when it is not hosted by a TabActivity.
        tabHost.setup();
        // 1 is LinearLayout.VERTICAL, which stacks the indicators in a column. This is why they
        // sit inside a ScrollView and need the scroll helpers below.
        tabHost.getTabWidget().setOrientation(1);
        // TabManager registers itself as the tab change listener. Adding the first tab makes
        // TabHost select it, which creates that tab's fragment right away.
        tabManager = new TabManager(this, tabHost, filter, search);

        // The mobile tab is optional, so later code checks getTab("mobile") for null before using
        // it as the top tab.
        if (DeviceCapabilities.getInstance().isMobileTabEnabled()) {
            tabManager.addTab("mobile", createTabIndicator(tabHost, getString(R.string.refineresults_mobilesites), R.drawable.ic_filtertab_mobile_icon), MobileSiteFilterFragment.class, new Bundle());
        }

        // Tabs are added top to bottom in this order: mobile, stops, duration, time, airline,
        // airport. getScrollTarget relies on airport being lowest.
        tabManager.addTab("stops", createTabIndicator(tabHost, getString(R.string.stopsrefine_title), R.drawable.ic_filtertab_stops_icon), StopsFilterFragment.class, new Bundle());

        // Each bundle holds tab-specific extras. TabManager adds EXTRA_FILTER to it every time the
        // tab is shown.
        Bundle durationBundle = new Bundle();
        durationBundle.putSerializable("EXTRA_FILTER_STATS", searchResult.getFilterStats());
        tabManager.addTab("duration", createTabIndicator(tabHost, getString(R.string.durationrefine_title), R.drawable.ic_filtertab_duration_icon), DurationFilterFragment.class, durationBundle);

        Bundle timesBundle = new Bundle();
        timesBundle.putBoolean("EXTRA_RETURN", search.isRoundTrip());

        tabManager.addTab("time", createTabIndicator(tabHost, getString(R.string.refineresults_times), R.drawable.ic_filtertab_times_icon), TimeOfDayFilterFragment.class, timesBundle);

        Bundle airlineBundle = new Bundle();
        airlineBundle.putString("EXTRA_CARRIER_IMAGE_BASE_URL", carrierImageBaseUrl);
        airlineBundle.putSerializable("EXTRA_SEARCH_RESULT", searchResult);
        tabManager.addTab("airline", createTabIndicator(tabHost, getString(R.string.airlinerefine_title), R.drawable.ic_filtertab_airlines_icon), AirlineFilterFragment.class, airlineBundle);

        Bundle airportBundle = new Bundle();
        airportBundle.putSerializable("EXTRA_FILTER_STATS", searchResult.getFilterStats());
        airportBundle.putSerializable("EXTRA_SEARCH", search);

        tabManager.addTab("airport", createTabIndicator(tabHost, getString(R.string.airportrefine_title), R.drawable.ic_filtertab_airports_icon), AirportFilterFragment.class, airportBundle);

        // Runs before the tab is chosen so that duration, airline and airport indicators without
        // options are already GONE when the fallback below checks visibility.
        updateTabs(filter);

        // When no tab was restored, the tab saved by onStop on the previous visit is used.
        if (currentTab == null) {
          currentTab = settings.getMostRecentFilterTab();
        }

        // Fall back to another tab when the remembered one is missing or hidden
        if (tabManager.getTab(currentTab) != null) {
          if (tabManager.getTab(currentTab).indicator.getVisibility() == View.GONE) {
            if (tabManager.getTab("mobile") != null) {
              currentTab = "mobile";
            } else {
              currentTab = "stops";
            }
          }
        } else {
          currentTab = "stops";
        }
        selectTab(currentTab);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.filter_tab_scrollview);

        // Runs on every layout pass but only reacts to a change in either cached height. Zero
        // heights mean the views are not laid out yet, so nothing can be measured.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
                int currentScrollViewHeight = scrollView.getMeasuredHeight();
                int currentTabWidgetHeight = tabWidget.getMeasuredHeight();

                // Don't do anything if scroll view or tab widget are not taking space by themselves
                if (currentScrollViewHeight == 0 || currentTabWidgetHeight == 0) {
                    return;
                }

                // Check if any height changed
                if (currentScrollViewHeight != scrollViewHeight || currentTabWidgetHeight != tabWidgetHeight) {
                    scrollViewHeight = currentScrollViewHeight;
                    tabWidgetHeight = currentTabWidgetHeight;

                    // First time that the menu become visible
                    if (settings.isFirstTabbedFilterView()) {
                        settings.markTabbedFilterViewed();
                        String tabToScroll = getScrollTarget();
                        if (!isTabFullyVisible(tabToScroll)) {
                            // Scrolls down to the lowest visible tab, then back up to the top
                            // tab.
                            scrollToTab(tabToScroll, true, new ScrollCallback() {
                                @Override
                                public void onScrollComplete() {
                                    scrollToTab(tabManager.getTab("mobile") != null ? "mobile" : "stops", true, null);
                                }
                            });
                        }
                    }
                }
                // After any layout, the selected tab is scrolled into view without animation,
                // unless an animation is already running.
                if (tabHost != null && tabHost.getCurrentTabTag() != null && !isTabFullyVisible(tabHost.getCurrentTabTag())) {
                    if (scrollAnimation == null) {
                        scrollToTab(tabHost.getCurrentTabTag(), false, null);
                    }
                }
            }

            // Picks the lowest visible indicator. Airport comes first, then airline, and time is
            // the fallback because it is never hidden.
            private String getScrollTarget() {
                if (tabManager.getTab("airport").indicator.getVisibility() == View.VISIBLE) {
                    return "airport";
                } else if (tabManager.getTab("airline").indicator.getVisibility() == View.VISIBLE) {
                    return "airline";
                } else {
                    return "time";
                }
            }
        });

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // Same logic as the scroll view listener, attached to the tab widget so that layout
        // changes in either view trigger it. The shared height fields mean only the first listener
        // to see a new height runs the first-view animation.
        tabWidget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
                int currentScrollViewHeight = scrollView.getMeasuredHeight();
                int currentTabWidgetHeight = tabWidget.getMeasuredHeight();

                // Don't do anything if scroll view or tab widget are not taking space by themselves
                if (currentScrollViewHeight == 0 || currentTabWidgetHeight == 0) {
                    return;
                }

                // Check if any height changed
                if (currentScrollViewHeight != scrollViewHeight || currentTabWidgetHeight != tabWidgetHeight) {
                    scrollViewHeight = currentScrollViewHeight;
                    tabWidgetHeight = currentTabWidgetHeight;

                    // First time that the menu become visible
                    if (settings.isFirstTabbedFilterView()) {
                        settings.markTabbedFilterViewed();
                        String tabToScroll = getScrollTarget();
                        if (!isTabFullyVisible(tabToScroll)) {
                            scrollToTab(tabToScroll, true, new ScrollCallback() {
                                @Override
                                public void onScrollComplete() {
                                    scrollToTab(tabManager.getTab("mobile") != null ? "mobile" : "stops", true, null);
                                }
                            });
                        }
                    }
                }
                if (tabHost != null && tabHost.getCurrentTabTag() != null && !isTabFullyVisible(tabHost.getCurrentTabTag())) {
                    if (scrollAnimation == null) {
                        scrollToTab(tabHost.getCurrentTabTag(), false, null);
                    }
                }
            }

            private String getScrollTarget() {
                if (tabManager.getTab("airport").indicator.getVisibility() == View.VISIBLE) {
                    return "airport";
                } else if (tabManager.getTab("airline").indicator.getVisibility() == View.VISIBLE) {
                    return "airline";
                } else {
                    return "time";
                }
            }
        });
    }

    /**
     * Keeps one TabInfo per tag and swaps fragments in the realtabcontent container. Fragments are
     * not kept between visits: each selection creates a new one, and the filter is carried across
     * in its arguments.
     */
    public static final class TabManager implements TabHost.OnTabChangeListener {
        private final FragmentActivity activity;
        private final TabHost tabHost;
        private final int containerId;
        private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
        TabInfo currentTab;
        private Filter filter;
        private final Search search;

        public TabManager(SherlockFragmentActivity activity, TabHost tabHost, Filter initialFilter, Search search) {
            this.activity = activity;
            this.tabHost = tabHost;
            containerId = R.id.realtabcontent;
            this.search = search;
            this.tabHost.setOnTabChangedListener(this);

            filter = initialFilter;
        }

        public final void addTab(String tabTag, View tabIndicator, Class<?> clss, Bundle args) {
            TabHost.TabSpec spec = tabHost.newTabSpec(tabTag).setIndicator(tabIndicator);
            // TabHost requires content for each tab, so a zero-size placeholder view is used and
            // the real content is the fragment.
            spec.setContent(new PlaceholderTabContentFactory(activity));

            TabInfo info = new TabInfo(tabTag, tabIndicator, clss, args);
            // After recreation the fragment manager may still hold a fragment under this tag. It
            // is detached so that only the fragment onTabChanged creates is shown.
            info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tabTag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }

            tabs.put(tabTag, info);
            tabHost.addTab(spec);
        }

        @Override
        public final void onTabChanged(String tabTag) {
            // Null for an unknown tag. The old fragment is then removed and nothing replaces it.
            TabInfo newTab = tabs.get(tabTag);
            if (currentTab != null) {
                // Every tab fragment has to implement FilterHolder, otherwise this cast fails.
                // Reading the filter here keeps the outgoing tab's edits.
                FilterHolder holder = (FilterHolder) currentTab.fragment;
                filter = holder.getFilter();
            }

            // Reselecting the current tab only refreshes the stored filter.
            if (currentTab != newTab) {
                FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
                if (currentTab != null) {
                    if (currentTab.fragment != null) {
                        ft.remove(currentTab.fragment);
                    }
                    ImageView iconView = (ImageView) currentTab.indicator.findViewById(R.id.tab_selected_icon);
                    iconView.setVisibility(View.INVISIBLE);
                }

                if (newTab != null) {
                    Filter currentFilter = filter;
                    // The latest filter is written into the tab's reused args bundle so the new
                    // fragment starts from the edits made on other tabs.
                    newTab.args.putSerializable("EXTRA_FILTER", currentFilter);
                    newTab.fragment = Fragment.instantiate(this.activity, newTab.type.getName(), newTab.args);
                    ft.add(containerId, newTab.fragment, newTab.tag);

                    Fragment fragment = newTab.fragment;
                    TabbedFilterActivity tabbedFilterActivity = (TabbedFilterActivity) activity;
                    if (tabbedFilterActivity.searchResult != null && fragment instanceof SearchResultListener) {
                        ItinerariesSearchResult searchResult = tabbedFilterActivity.searchResult;
                        newTab.args.putSerializable("EXTRA_SEARCH_RESULT", searchResult);
                    }

                    if (fragment instanceof DurationFilterFragment) {
                        newTab.args.putBoolean(DurationFilterFragment.extraHasMultipleLegs, search.isRoundTrip());
                    }

                    // The triangle marker, left INVISIBLE by createTabIndicator, shows which tab
                    // is selected.
                    ImageView iconView = (ImageView) newTab.indicator.findViewById(R.id.tab_selected_icon);
                    iconView.setVisibility(View.VISIBLE);
                }
                currentTab = newTab;

                ft.commit();
                // Runs the transaction at once so that currentTab.fragment is attached before
                // callers such as onBackPressed or the dialogs read it.
                this.activity.getSupportFragmentManager().executePendingTransactions();
            }
        }

        public final TabInfo getTab(String tabTag) {
            return tabs.get(tabTag);
        }

        /**
         * Only fragment changes after construction, and it is replaced on each selection. args is
         * shared across visits and overwritten each time.
         */
        static final class TabInfo {
            private final String tag;
            private final View indicator;
            private final Class<?> type;
            private Fragment fragment;
            private final Bundle args;

            TabInfo(String tag, View indicator, Class<?> type, Bundle args) {
                this.tag = tag;
                this.indicator = indicator;
                this.type = type;
                this.args = args;
            }
        }

        /**
         * Returns empty zero-minimum views so the TabHost's own content area takes no space.
         */
        static final class PlaceholderTabContentFactory implements TabHost.TabContentFactory {
            private final Context context;

            public PlaceholderTabContentFactory(Context context) {
                this.context = context;
            }

            @Override
            public final View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }
    }

    private View createTabIndicator(TabHost tabHost, CharSequence label, int iconRes) {
        // The inflater is fetched once and reused for every indicator.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Inflated against the tab widget so it gets that parent's layout params, but not
        // attached, because TabHost adds it through the TabSpec.
        View tabView = layoutInflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);

        AutoResizeTextView tv = (AutoResizeTextView) tabView.findViewById(R.id.tab_title);
        tv.setText(label);

        ImageView iv = (ImageView) tabView.findViewById(R.id.tab_icon);
        iv.setImageResource(iconRes);

        ImageView iconView = (ImageView) tabView.findViewById(R.id.tab_selected_icon);
        iconView.setBackgroundResource(R.drawable.selected_filter_triangle);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // INVISIBLE rather than GONE keeps the marker's space, so indicators do not shift when
        // selection changes.
        iconView.setVisibility(View.INVISIBLE);
        return tabView;
    }

    @Override
    protected void onStart() {
      super.onStart();
      // Zero heights force the layout listeners to treat the next measurement as a change and
      // recheck visibility.
      this.tabWidgetHeight = 0;
      this.scrollViewHeight = 0;
    }

    @Override
    protected void onStop() {
      super.onStop();

      // Remembered so the next launch without saved state opens on the same tab.
      settings.setMostRecentFilterTab(tabHost.getCurrentTabTag());

      searchEngine = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding leads to onServiceAvailable, where the search engine is obtained.
        searchService.bind(this);
        // Requires searchExecutionMetaData, which initialiseState guarantees is set. onPause
        // resets the config again.
        ConfigHolder.getConfig().storeInstallId(this, searchExecutionMetaData.getExecutionUuid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigHolder.getConfig().reset();
        // Cancelled so timer ticks do not keep scrolling a paused screen. Clearing the field lets
        // the layout listeners scroll again on return.
        if (scrollAnimation != null) {
            scrollAnimation.cancel();
            scrollAnimation = null;
        }
        // searchEngine is only set once the service has connected, so unbinding from the execution
        // is skipped before that.
        if (searchEngine != null) {
          searchEngine.unbindListener(searchExecutionMetaData.getExecutionUuid(), this);
        }
        searchService.unbind(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return this.onCreateDialog(id, new Bundle());
    };

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        final TabbedFilterActivity activity = this;

        // 1035 confirms clearing all filters and comes from onClickFilterClearAllButton. 1036
        // reports inapplicable filters and comes from initialiseState. Both positive buttons reset
        // the filter, refresh the tabs and push the reset filter into the visible fragment.
        // Without that last step, the fragment's own copy would be read back on the next tab
        // switch or back press and undo the reset.
        switch (id) {
        case 1035:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.refineresults_clearfilters).setMessage(R.string.refineresults_clearfilters_confirm_title)
                    .setPositiveButton(R.string.refineresults_clearfilters_confirm_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog,
                                int whichButton) {
                            activity.filter.reset();

                            updateTabs(activity.filter);

                            Fragment fragment = activity.tabManager.currentTab.fragment;
                            if (fragment instanceof FilterHolder) {
                                ((FilterHolder) fragment).setFilter(activity.filter);
                            }
                        }
                    }).setNegativeButton(R.string.refineresults_clearfilters_confirm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog,
                                int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        case 1036:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.refineresults_inapplicable_title).setMessage(R.string.refineresults_inapplicable_description)
                    .setPositiveButton(R.string.refineresults_clearfilters_confirm_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog,
                                int whichButton) {
                            activity.filter.reset();

                            activity.updateTabs(activity.filter);

                            Fragment fragment = activity.tabManager.currentTab.fragment;
                            if (fragment instanceof FilterHolder) {
                                ((FilterHolder) fragment).setFilter(activity.filter);
                            }
                        }
                    }).setNegativeButton(R.string.refineresults_clearfilters_confirm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog,
                                int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        default:
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The visible fragment holds the newest edits, so its filter is the one validated and
        // returned.
        FilterHolder holder = (FilterHolder) tabManager.currentTab.fragment;
        Filter filterData = holder.getFilter();

        // Stops filter should always return at least 1 valid option for possible stops
        if (!filterData.isStopsSet()) {
            selectTab("stops");
            Context context = getApplicationContext();
            CharSequence text = getString(STOPS_INVALID_FLAGS_TOAST_TEXT);
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }

        // Airline filter should always return at least 1 valid option
        if (!filterData.isAllCarriersAllowed()) {
            selectTab("airline");
            Context context = getApplicationContext();
            CharSequence text = getString(AIRLINES_INVALID_TOAST_TEXT);
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            return;
        }

        // Airport filter should always return at least 1 valid option
        if (!filterData.matchesStats(searchResult.getFilterStats())) {
            // For example, valid departures with invalid destinations gives the destinations
            // message, both invalid gives the combined message, and only invalid departures gives
            // the departures message.
            boolean validDepartures = filterData.includesOriginAirport(searchResult.getFilterStats());
            boolean validDestinations = filterData.includesDestinationAirport(searchResult.getFilterStats());

            int toastTextResource;
            if (!validDepartures && !validDestinations) {
                toastTextResource = AIRPORTS_INVALID_DEPARTURES_DESTINATIONS_TOAST_TEXT;
            } else if (!validDestinations) {
                toastTextResource = AIRPORTS_INVALID_DESTINATIONS_TOAST_TEXT;
            } else {
                toastTextResource = AIRPORTS_INVALID_DEPARTURES_TOAST_TEXT;
            }

            selectTab("airport");
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, getString(toastTextResource), duration);
            toast.show();
            return;
        }
 
        // Analytics
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder sbAirlines = new StringBuilder();
        // Stops is a bit set: 1 is direct, 2 is one stop and 4 is two or more. 7 means all three
        // and is logged as "All". Otherwise the set bits are joined, so 3 gives "DirectOne" and 4
        // gives "TwoPlus".
        if (filterData.getStops() == 7) {
            sbAirlines.append("All");
        } else {
            if ((filterData.getStops() & 1) == 1) {
                sbAirlines.append("Direct");
            }
            if ((filterData.getStops() & 2) == 2) {
                sbAirlines.append("One");
            }
            if ((filterData.getStops() & 4) == 4) {
                sbAirlines.append("TwoPlus");
            }
        }

        params.put("MobileSitesOnlySetTo", filterData.isMobileSitesOnly() ? "YES" : "NO");
        params.put("Stops", sbAirlines.toString());
        params.put("Duration", Integer.toString(filterData.getDuration()));

        // Get the time of day params
        String sTimeOfDayDepartFrom = String.format("%d00h-%d00h", filterData.getTimeOfDayDepartMin(), filterData.getTimeOfDayDepartMax());
        String sTimeOfDayReturnFrom = String.format("%d00h-%d00h", filterData.getTimeOfDayReturnMin(), filterData.getTimeOfDayReturnMax());
        params.put("TimeOfDayDepart", sTimeOfDayDepartFrom);
        params.put("TimeOfDayReturn", sTimeOfDayReturnFrom);

        AnalyticsEvents.track("RefineDone", params);

        Intent data = new Intent();

        // The caller reads the refined filter from this extra. super.onBackPressed then finishes
        // the activity with RESULT_OK.
        data.putExtra("EXTRA_FILTER", filterData);

        setResult(Activity.RESULT_OK, data);

        super.onBackPressed();
    }

    public void onClickFilterClearAllButton(View v) {
        AnalyticsEvents.trackEvent("RefineClearFilters");
        showDialog(1035);
    }

    /**
     * Reports whether a tab's whole indicator lies inside the scroll view's visible window. The
     * indicator's top is taken relative to its parent.
     */
    private boolean isTabFullyVisible(String targetTab) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.filter_tab_scrollview);
        // Until the scroll view has been measured, every tab counts as visible
        if (this.scrollViewHeight == 0 || targetTab == null || scrollView == null) {
            // Before measurement, or for a missing tag, every tab counts as visible, so no
            // scrolling is triggered.
            return true;
        }

        TabManager.TabInfo targetTabInfo = tabManager.getTab(targetTab);
        // For example, scrollY 100 and height 400 give a window from 100 to 500. A tab at 450 with
        // height 80 ends at 530, so it is not fully visible.
        int viewBottomY = scrollView.getScrollY() + this.scrollViewHeight;
        int tabTopY = targetTabInfo.indicator.getTop();
        int tabBottomY = tabTopY + targetTabInfo.indicator.getMeasuredHeight();
        // The whole indicator has to lie inside the visible part of the scroll view
        return tabBottomY <= viewBottomY && tabTopY >= scrollView.getScrollY();
    }

    /**
     * Fragments implementing this receive fresh results from onSearchResult, and TabManager adds
     * EXTRA_SEARCH_RESULT to their args.
     */
    public interface SearchResultListener {
        public void setSearchResult(ItinerariesSearchResult searchResult);
    }

    /**
     * Runs after a scroll ends, which lets the first-view animation chain a second scroll.
     */
    interface ScrollCallback {
        public void onScrollComplete();
    }

    /**
     * Scrolls so the tab's indicator is centred in the scroll view, either at once or animated by
     * a timer. Only one animation runs at a time.
     */
    public final void scrollToTab(String tabTag, boolean withScrollEffect, final ScrollCallback callback) {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.filter_tab_scrollview);

        if (tabTag == null || tabManager == null || scrollView == null) {
            return;
        }

        View targetTab = tabManager.getTab(tabTag).indicator;
        // Centres the indicator. For example, top 600, view height 400 and tab height 80 give 600
        // - 200 + 40 = 440. ScrollView.scrollTo clamps targets outside the scrollable range.
        final int targetScrollY = targetTab.getTop() - (scrollView.getMeasuredHeight() / 2) + (targetTab.getMeasuredHeight() / 2);

        if (withScrollEffect) {
            if (scrollAnimation != null) {
                scrollAnimation.cancel();
                scrollAnimation = null;
            }
            final int startScrollY = scrollView.getScrollY();
            final int distance = targetScrollY - startScrollY;

            // Already in place. This returns before the callback, so a chained scroll does not
            // run.
            if (distance == 0) {
                return;
            }

            final long durationMillis;
            // Short moves, under two and a half tab heights, take 500 ms. For example, with tabs
            // 80 high the threshold is 200, so 150 takes 500 ms and 600 takes 1000 ms. Upward
            // moves are negative and always take 500 ms.
            if (distance < (int) (targetTab.getHeight() * 2.5f)) {
                durationMillis = 500;
            } else {
                durationMillis = 1000;
            }

            scrollAnimation = new CountDownTimer(durationMillis, 20) {
                @Override
                public void onTick(long millis) {
                    // millis is the time remaining, so the progress is linear. With 500 ms and 250
                    // remaining the view is halfway, at startScrollY + distance / 2.
                    float percentComplete = (float) (durationMillis - millis) / durationMillis;
                    int newScrollY = startScrollY + (int) (distance * percentComplete);
                    scrollView.scrollTo(0, newScrollY);
                }

                @Override
                public void onFinish() {
                    // Ticks rarely land exactly on the end, so the final position is set here.
                    // Clearing the field lets the layout listeners scroll again. It is cleared
                    // before the callback, which may start the next animation.
                    scrollView.scrollTo(0, targetScrollY);
                    scrollAnimation = null;
                    if (callback != null) {
                        callback.onScrollComplete();
                    }
                }

            };
            scrollAnimation.start();
        } else {
            // Jumps directly and runs the callback immediately.
            scrollView.scrollTo(0, targetScrollY);
            if (callback != null) {
                callback.onScrollComplete();
            }
        }
    }

    private void selectTab(String tabTag) {
        if (tabTag == null || tabHost == null) {
            return;
        }

        this.currentTab = tabTag;
        // A change of tab reaches TabManager.onTabChanged through the registered listener, which
        // swaps the fragment before the scroll starts.
        tabHost.setCurrentTabByTag(currentTab);
        scrollToTab(tabTag, true, null);
    }

    /**
     * Refreshes every indicator from the filter and results. The icon's enabled state shows
     * whether that filter is active. The duration, airline and airport tabs are hidden when the
     * results offer no choices, and alert icons mark inapplicable settings. It also updates the
     * clear-all button and keeps the selected tab visible.
     */
    public final void updateTabs(Filter filterData) {
        if (tabManager == null || filterData == null) {
            return;
        }

        boolean shouldInvalidateTabWidget = false;
        final SearchFilterState filterState = new SearchFilterState(searchResult.getFilterStats(), filter);

        TabManager.TabInfo mobileTab = tabManager.getTab("mobile");
        if (mobileTab != null) {
            boolean showEnabledMobile = filterData.isMobileOnly();
            ImageView imageView = (ImageView) mobileTab.indicator.findViewById(R.id.tab_icon);
            imageView.setEnabled(showEnabledMobile);
        }

        TabManager.TabInfo stopsTab = tabManager.getTab("stops");
        if (stopsTab != null) {
            boolean showEnabledStops = filterData.hasStops();
            ImageView imageView = (ImageView) stopsTab.indicator.findViewById(R.id.tab_icon);
            imageView.setEnabled(showEnabledStops);
        }

        TabManager.TabInfo durationTab = tabManager.getTab("duration");
        if (durationTab != null) {
            // Duration stays visible when its limit is exceeded, even without options, so the user
            // can reach the alert and correct it.
            if (searchResult.hasDurationOptions() || filterState.isLimitExceeded()) {
                if (durationTab.indicator.getVisibility() != View.VISIBLE) {
                    durationTab.indicator.setVisibility(View.VISIBLE);
                    shouldInvalidateTabWidget = true;
                }
            } else {
                if (durationTab.indicator.getVisibility() != View.GONE) {
                    durationTab.indicator.setVisibility(View.GONE);
                    shouldInvalidateTabWidget = true;
                }
            }
            boolean showEnabledDuration = filterData.hasDurationFilter();
            ImageView imageView = (ImageView) durationTab.indicator.findViewById(R.id.tab_icon);
            imageView.setEnabled(showEnabledDuration);
            ImageView inapplicableFilterView = (ImageView) durationTab.indicator.findViewById(R.id.tab_alert_icon);
            inapplicableFilterView.setVisibility(filterState.isLimitExceeded() ? View.VISIBLE : View.GONE);
        }

        TabManager.TabInfo timeTab = tabManager.getTab("time");
        if (timeTab != null) {
            boolean showEnabledTime = filterData.hasDepartTimeFilter() || this.filter.hasReturnTimeFilter();
            ImageView imageView = (ImageView) timeTab.indicator.findViewById(R.id.tab_icon);
            imageView.setEnabled(showEnabledTime);
        }

        TabManager.TabInfo airlineTab = tabManager.getTab("airline");
        if (airlineTab != null) {
            if (searchResult.hasAirlineOptions()) {
                if (airlineTab.indicator.getVisibility() != View.VISIBLE) {
                    airlineTab.indicator.setVisibility(View.VISIBLE);
                    shouldInvalidateTabWidget = true;
                }
            } else {
                if (airlineTab.indicator.getVisibility() != View.GONE) {
                    airlineTab.indicator.setVisibility(View.GONE);
                    shouldInvalidateTabWidget = true;
                }
            }
            boolean showEnabledAirlines = filterData.hasCarrierFilter();
            ImageView imageView = (ImageView) airlineTab.indicator.findViewById(R.id.tab_icon);
            imageView.setEnabled(showEnabledAirlines);
        }

        TabManager.TabInfo airportTab = tabManager.getTab("airport");
        if (airportTab != null) {
            if (searchResult.hasAirportOptions()) {
                if (airportTab.indicator.getVisibility() != View.VISIBLE) {
                    airportTab.indicator.setVisibility(View.VISIBLE);
                    shouldInvalidateTabWidget = true;
                }
            } else {
                if (airportTab.indicator.getVisibility() != View.GONE) {
                    airportTab.indicator.setVisibility(View.GONE);
                    shouldInvalidateTabWidget = true;
                }
            }
            boolean showEnabledAirports = filterData.hasExcludedAirports();
            ImageView imageView = (ImageView) airportTab.indicator.findViewById(R.id.tab_icon);
            imageView.setEnabled(showEnabledAirports);
            ImageView inapplicableFilterIcon = (ImageView) airportTab.indicator.findViewById(R.id.tab_alert_icon);
            inapplicableFilterIcon.setVisibility(filterState.hasPlaces() ? View.VISIBLE : View.GONE);
        }

        // The widget is only invalidated when some indicator's visibility actually changed.
        if (shouldInvalidateTabWidget) {
            tabHost.getTabWidget().invalidate();
        }

        // Clear all button
        Button clearAllButton = (Button) findViewById(R.id.tab_filter_clear_all);
        // Clear all is enabled only when some filter is active.
        boolean canClear = filterData.hasAnyFilter();
        clearAllButton.setEnabled(canClear);

        // Bring the current tab back into view
        if (!isTabFullyVisible(tabHost.getCurrentTabTag())) {
            scrollToTab(tabHost.getCurrentTabTag(), true, null);
        }
    }

    /**
     * Attaches to the search. Results that are already complete are kept. A pending execution is
     * re-attached to. A new search is started only when re-attaching fails or no execution exists,
     * and its metadata then replaces the stored one.
     */
    @Override
    public final void onServiceAvailable(SearchEngineProvider searchEngineProvider) {
        this.searchEngine = searchEngineProvider.getSearchEngine();

        // Reuse the running search when its results are still usable
        boolean doNewSearch = true;
        if (searchExecutionMetaData != null) {
            if (searchResult != null && !searchResult.isMoreResultsPending()) {
                doNewSearch = false;
            } else {
                doNewSearch = !searchEngine.bindListener(searchExecutionMetaData.getExecutionUuid(), this);
            }
        }

        if (doNewSearch) {
            searchExecutionMetaData = searchEngine.searchBrowse(search, this);
        }
    }

    @Override
    public final void onError(final ServerRequestException exception) {
        // Service callbacks may arrive off the UI thread, and dialogs must be shown on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorPresenter.showError(exception.getReason());
            }
        });
    }

    @Override
    public final void onSearchResult(SearchResult result, SearchEngine.SearchExecutionMetaData metaData) {
        // The runnable reads the field when it runs, so it shows whatever result is current by
        // then.
        synchronized (lock) {
            searchResult = (ItinerariesSearchResult) result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = tabManager.currentTab.fragment;
                    if (fragment instanceof SearchResultListener) {
                        ((SearchResultListener) fragment).setSearchResult(searchResult);
                        // New results can change which tabs apply, so the fragment's filter is
                        // read back and the tabs are refreshed.
                        if (fragment instanceof FilterHolder) {
                            FilterHolder holder = (FilterHolder) fragment;
                            filter = holder.getFilter();
                            updateTabs(filter);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final boolean accepts(Class result) {
        // onSearchResult casts to ItinerariesSearchResult, which depends on only this type being
        // accepted.
        return result == ItinerariesSearchResult.class;
    }

    /**
     * Every tab fragment must implement this. TabManager and onBackPressed cast to it to read the
     * edited filter, and the clear dialogs use it to push a reset filter back.
     */
    public interface FilterHolder {
        public Filter getFilter();
        public void setFilter(Filter filter);
    }
}
