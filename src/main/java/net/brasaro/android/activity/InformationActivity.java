/*
 * Shows the about screen: description text, rate, email and social buttons, and a version label in
 * the action bar. Buttons are hidden or given matching text sizes depending on AppConfiguration
 * flags. When AppConfiguration.debugInfo is set, extra menu items open managed dialogs for
 * choosing or typing the base server URL, the orchestration host and the account host, or open the
 * ad configuration and plugin screens. Both host pickers list known values with the current one
 * checked; picking the last entry opens a text box for a custom value instead. The host dialogs
 * are discarded with removeDialog rather than dismissed, so each showDialog rebuilds them from the
 * current configuration.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solvito.android.ui.AutoResizeTextButton;
import com.solvito.android.ui.RateAppDialog;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.AppSettings;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.SocialData;
import net.brasaro.android.activity.plugin.PluginActivity;
import net.brasaro.android.analytics.ActionBarEvents;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.ui.NavigationDrawer;

import unnamed.ActionBarBinder;
import unnamed.ActivityCallbacks;
import unnamed.ActivityTrackingTask;
import unnamed.BuildInfo;
import unnamed.DateFormatUtils;
import unnamed.DisplayUtils;
import unnamed.EnvironmentConfig;
import unnamed.MenuController;
import unnamed.PageTracker;
import unnamed.ServerEnvironment;

public class InformationActivity extends SkyscannerFragmentActivity {

    private static final String logTag = Logger.buildTag("skyscanner", InformationActivity.class);

    /**
     * Managed dialog ids, passed to showDialog and matched in onCreateDialog.
     */
    private final static int DIALOG_SELECT_BASEURL = 1432;
    private final static int DIALOG_SET_BASEURL = 1433;
    private final static int DIALOG_ORCHESTRATION_HOST_URL_LIST_BOX = 1434;
    private final static int DIALOG_ORCHESTRATION_HOST_URL_ADD_TEXT_BOX = 1435;
    private final static int DIALOG_ACCOUNT_HOST_URL_LIST_BOX = 1436;
    private final static int DIALOG_ACCOUNT_HOST_URL_ADD_TEXT_BOX = 1437;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Drawer, callbacks, menu controller, page tracker and action-bar binder are all handed to
        // the state listener before super.onCreate runs. The tracker reports the "/info/" page
        // after the base onTrack.
        getStateListener().onComplete(new NavigationDrawer(this, getSupportActionBar(), R.string.menu_about));
        getStateListener().onComplete(new ActivityCallbacks(this));
        getStateListener().onComplete(new MenuController(this));
        getStateListener().onComplete(new ActivityTrackingTask(this) {
            @Override
            public final void onTrack() {
                super.onTrack();
                PageTracker.getInstance().trackPage("/info/");
            }
        });
        getStateListener().onComplete(new ActionBarBinder(ServerEnvironment.getSettings()));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void loadActivityViews() {
        // The layout is set before super.loadActivityViews, and the findViewById lookups below
        // depend on it.
        setContentView(R.layout.activity_info_drawer);
        super.loadActivityViews();

        TextView infoDescription = (TextView) findViewById(R.id.info_description);
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.info_description));

        // Debug builds append the build date as "dd/MM/yyyy HH:mm", or "Unknown" when BuildInfo
        // has none, followed by the translations date as stored.
        if (AppConfiguration.debugInfo) {
            builder.append("\n\n--- Debug Information ---\n\n");
            Date buildDate = BuildInfo.getBuildDate(this);
            String buildDateStr = (buildDate != null ? DateFormatUtils.format("dd/MM/yyyy HH:mm", buildDate) : "Unknown");
            builder.append("Build date: ").append(buildDateStr);
            builder.append("\nTranslations updated date: ").append(AppConfiguration.translationsUpdatedDate);
        }

        infoDescription.setText(builder.toString());

        // An unsupported marketplace hides only the rate button; otherwise the email and rate
        // buttons share one text size.
        if (!AppConfiguration.isSupportedMarketplace()) {
            View view = findViewById(R.id.info_rate_button);
            view.setVisibility(View.GONE);
        } else {
            AutoResizeTextButton email = (AutoResizeTextButton) findViewById(R.id.info_email_button);
            AutoResizeTextButton rate = (AutoResizeTextButton) findViewById(R.id.info_rate_button);
            TextSizeSynchronizer.of(email, rate);
        }

        // Chinese builds hide the whole social container; other builds set both social labels and
        // keep their text sizes in sync.
        if (AppConfiguration.chineseBuild) {
            findViewById(R.id.info_social_media_container).setVisibility(View.GONE);
        } else {
            AutoResizeTextButton buttonFacebook = (AutoResizeTextButton) findViewById(R.id.info_facebook_button);
            buttonFacebook.setText(getString(R.string.about_skyscanner_facebook));
            AutoResizeTextButton buttonTwitter = (AutoResizeTextButton) findViewById(R.id.info_twitter_button);

            buttonTwitter.setText(getString(R.string.about_skyscanner_twitter));
            TextSizeSynchronizer.of(buttonFacebook, buttonTwitter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first; the debug items are added only when debugInfo is on.
        super.onCreateOptionsMenu(menu);

        if (AppConfiguration.debugInfo) {
            // The inflated server_url item is handled in onOptionsItemSelected, while the items
            // added below use their own click listeners and have no ids.
            getSupportMenuInflater().inflate(R.menu.server_url, menu);

            final InformationActivity activity = this;

            MenuItem setUrlItem = menu.add("Set Skyscanner Server URL Manual");
            setUrlItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    activity.showDialog(DIALOG_SET_BASEURL);
                    return true;
                }
            });

            MenuItem setOrchestrationHostItem = menu.add("Set Orchestration Host");
            // The two host items are kept in the overflow menu; the other added items leave their
            // action flags unset.
            setOrchestrationHostItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            setOrchestrationHostItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    activity.showDialog(DIALOG_ORCHESTRATION_HOST_URL_LIST_BOX);
                    return true;
                }
            });

            MenuItem setSocialHostItem = menu.add("Set Account Host");
            setSocialHostItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            setSocialHostItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    activity.showDialog(DIALOG_ACCOUNT_HOST_URL_LIST_BOX);
                    return true;
                }
            });

            MenuItem adConfiguration = menu.add("Ad Configuration");
            adConfiguration.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, AdConfigActivity.class);
                    activity.startActivity(intent);
                    return true;
                }
            });

            MenuItem pluginSettings = menu.add("Update Plugins");
            pluginSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(activity, PluginActivity.class);
                    activity.startActivity(intent);
                    return true;
                }
            });

        }

        // Label is "v" plus the package versionName, for example "v" and "1.0" give "v1.0"; it
        // stays just "v" when package info is unavailable.
        String version = "v";
        PackageInfo packageInfo = BuildInfo.getPackageInfo(this);

        version += (packageInfo != null ? packageInfo.versionName : "");

        TextView versionText = new TextView(this);
        versionText.setText(version);
        versionText.setTextColor(Color.LTGRAY);

        FrameLayout layout = new FrameLayout(this);

        // Anchors the label at the bottom-left, raised by 12dp converted to pixels for this
        // display.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);

        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(12, this));

        layout.addView(versionText, layoutParams);

        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ActionBar bar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM is ORed into the current options so the existing flags are kept. The
        // custom view is set again each time the menu is created.
        bar.setDisplayOptions(bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(layout, params);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the inflated server_url item is dispatched here; the added debug items are consumed
        // by their own listeners and every other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.menuitem_server_url:
                result = true;
                showDialog(DIALOG_SELECT_BASEURL);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Forwards with an empty Bundle so both entry points share one switch; an unknown id
        // returns null.
        return onCreateDialog(id, new Bundle());
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        // Settings are re-read each time a dialog is built, so preselections reflect stored
        // values.
        final AppSettings settings = AppSettings.getRefreshedInstance();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The environment config is captured as final so the click listeners can change it.
        final EnvironmentConfig config = ServerEnvironment.current();
        switch (id) {

            // The stored debug index is preselected. Picking an entry saves the index, applies it
            // and expires the search results cache before closing.
            case DIALOG_SELECT_BASEURL:
                final InformationActivity activity = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Skyscanner Server URL");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setSingleChoiceItems(AppConfiguration.baseUrls, settings.getDebugBaseUrlIndex(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.setDebugBaseUrlIndex(which);
                        AppConfiguration.setBaseUrlIndex(which);

                        // Clear the cache because the server we use is changing.
                        SearchResultsCache.getInstance(activity).expireAll();

                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_ORCHESTRATION_HOST_URL_LIST_BOX:

                // Linear scan for the current URL; no match leaves no row checked. Example: items
                // {"a","b","c"} with current "b" gives 1, while current "x" runs i to 3, equal to
                // length, and becomes -1.
                String[] items = config.getOrchestrationUrls();
                String currentUrl = config.getOrchestrationUrl();

                int i = 0;
                while (i < items.length && !items[i].equals(currentUrl)) {
                    i++;
                }
                if (i == items.length) {
                    i = -1;
                }

                builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Orchestration URL");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removeDialog drops the cached instance, so the next showDialog rebuilds
                        // the list with the current checked row.
                        removeDialog(DIALOG_ORCHESTRATION_HOST_URL_LIST_BOX);
                    }
                });

                final String[] urlItems = items;
                builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String message = "option chosen=" + which;

                        // The last array entry is never applied as a URL; choosing it opens the
                        // text box for a custom value. Either way the list is removed afterwards.
                        if (which == urlItems.length - 1) {
                            showDialog(DIALOG_ORCHESTRATION_HOST_URL_ADD_TEXT_BOX);
                        } else {
                            config.setOrchestrationUrl(urlItems[which]);
                        }

                        removeDialog(DIALOG_ORCHESTRATION_HOST_URL_LIST_BOX);
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_ACCOUNT_HOST_URL_LIST_BOX:

                // Same scan for the account host list: an index of -1 means the current host is
                // not in the list.
                items = config.getSocialAccountHosts();
                currentUrl = config.getSocialAccountHost();

                i = 0;
                while (i < items.length && !items[i].equals(currentUrl)) {
                    i++;
                }
                if (i == items.length) {
                    i = -1;
                }

                builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Social Account HostName");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_ACCOUNT_HOST_URL_LIST_BOX);
                    }
                });

                final String[] hostItems = items;
                builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String message = "option chosen=" + which;

                        // As with the orchestration list, the last entry opens the custom host box
                        // instead of being applied.
                        if (which == hostItems.length - 1) {
                            showDialog(DIALOG_ACCOUNT_HOST_URL_ADD_TEXT_BOX);
                        } else {
                            config.setSocialAccountHost(hostItems[which]);
                        }

                        removeDialog(DIALOG_ACCOUNT_HOST_URL_LIST_BOX);
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_SET_BASEURL:

                // Prefilled with the stored custom base URL. Accepting saves it, applies it and
                // expires the cache, the same steps as picking from the list.
                View regionDialog = inflater.inflate(R.layout.dialog_url_debug_prompt, (ViewGroup) findViewById(R.id.layout_root));

                EditText regionEditText = (EditText) regionDialog.findViewById(R.id.dialog_text);

                regionEditText.setText(settings.getDebugBaseUrlCustom());
                builder = new AlertDialog.Builder(this);

                builder.setView(regionDialog);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final EditText baseUrlText = regionEditText;
                builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = baseUrlText.getText().toString();
                        settings.setDebugBaseUrlCustom(url);
                        AppConfiguration.setBaseUrl(url);

                        // Clear the cache because the server we use is changing.
                        SearchResultsCache.getInstance(InformationActivity.this).expireAll();

                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_ORCHESTRATION_HOST_URL_ADD_TEXT_BOX:

                // text box to add
                regionDialog = inflater.inflate(R.layout.dialog_url_debug_prompt, (ViewGroup) findViewById(R.id.layout_root));

                regionEditText = (EditText) regionDialog.findViewById(R.id.dialog_text);

                // Prefilled with the current orchestration URL; the prompt asks for the value
                // without its scheme. Cancel removes both the list and this box.
                regionEditText.setText(config.getOrchestrationUrl());
                builder = new AlertDialog.Builder(this);

                builder.setView(regionDialog);
                builder.setMessage("do not put in the http://");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_ORCHESTRATION_HOST_URL_LIST_BOX);
                        removeDialog(DIALOG_ORCHESTRATION_HOST_URL_ADD_TEXT_BOX);
                    }
                });

                final EditText editText = regionEditText;
                builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = editText.getText().toString();
                        // Accept stores the typed URL and removes only this box; unlike the base
                        // URL paths, the search cache is left as it is.
                        config.setOrchestrationUrl(url);
                        removeDialog(DIALOG_ORCHESTRATION_HOST_URL_ADD_TEXT_BOX);
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_ACCOUNT_HOST_URL_ADD_TEXT_BOX:

                regionDialog = inflater.inflate(R.layout.dialog_url_debug_prompt, (ViewGroup) findViewById(R.id.layout_root));

                regionEditText = (EditText) regionDialog.findViewById(R.id.dialog_text);

                // Prefilled with the current account host; here the prompt asks for the scheme to
                // be included, the reverse of the orchestration box.
                regionEditText.setText(config.getSocialAccountHost());
                builder = new AlertDialog.Builder(this);

                builder.setView(regionDialog);
                builder.setMessage("please specify the scheme, ie, https://");

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DIALOG_ACCOUNT_HOST_URL_ADD_TEXT_BOX);
                        removeDialog(DIALOG_ACCOUNT_HOST_URL_LIST_BOX);
                    }
                });

                final EditText textBox = regionEditText;

                builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = textBox.getText().toString();
                        // Stores the typed host and removes only this box.
                        config.setSocialAccountHost(url);
                        removeDialog(DIALOG_ACCOUNT_HOST_URL_ADD_TEXT_BOX);
                    }
                });

                dialog = builder.create();
                break;
        }

        return dialog;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Hardware menu key presses are tracked, then passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ActionBarEvents.trackMenuClick(UserContext.Info);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Logs the back click, then a HardwareBackPressed event with the activity name and
        // "Landscape" or "Not Landscape", before the default back handling.
        ActionBarEvents.trackBackClick(UserContext.Info);

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("ActivityName", "InformationActivity");
        properties.put("Orientation", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Not Landscape");

        AnalyticsEvents.track("HardwareBackPressed", properties);

        super.onBackPressed();
    }

    /**
     * Each button handler sends the same action to both analytics channels before starting its
     * intent. The email intent carries one recipient and the localised feedback subject.
     */
    public void onClickEmail(View view) {
        AnalyticsEvents.trackEvent("InfoFeedbackEmailSend");
        AnalyticsLogger.logEvent("Info", "Feedback", "Email");
        String[] recipients = {"feedback@mail.example"};

        String subject = getResources().getString(R.string.info_feedback_title);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(emailIntent);
    }

    public void onClickRate(View view) {
        AnalyticsEvents.trackEvent("InfoRateAppSelected");
        AnalyticsLogger.logEvent("Info", "Rate", "Click");

        // Launching the rating intent is delegated to RateAppDialog.
        RateAppDialog.launchRateIntent(this);
    }

    public void onClickTwitter(View view) {
        AnalyticsEvents.trackEvent("InfoTwitterSelected");
        AnalyticsLogger.logEvent("Info", "Link", "Twitter");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The profile link is looked up by the current language and country codes, then opened
        // with a VIEW intent.
        intent.setData(Uri.parse(SocialData.findLink(LocaleAwareFormatter.getLanguageCode(), LocaleAwareFormatter.getCountryCode()).getTwitterUrl()));
        startActivity(intent);
    }

    public void onClickFacebook(View view) {
        AnalyticsEvents.trackEvent("InfoFacebookSelected");
        AnalyticsLogger.logEvent("Info", "Link", "Facebook");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same lookup as for the Twitter button, using the Facebook URL from the matched entry.
        intent.setData(Uri.parse(SocialData.findLink(LocaleAwareFormatter.getLanguageCode(), LocaleAwareFormatter.getCountryCode()).getFacebookUrl()));
        startActivity(intent);
    }
}
