/*
 * The list's contents are driven by the SectionListBuilder made from the ad storage. The builder
 * pushes the full row list through setItems, then reports selections through notifyItemChanged and
 * new custom rows through notifyItemInserted. The activity only forwards row taps and the URL
 * typed into the dialog back to the builder. The list view is created before the builder, so a
 * setItems call made while the builder is being set up already finds it.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.AppSettings;
import net.brasaro.android.R;
import net.brasaro.android.ads.AdsManager;
import net.brasaro.android.ui.SectionList.SectionListAdapter;
import net.brasaro.android.ui.SectionList.SectionListItem;
import net.brasaro.android.ui.SectionListBuilder;

/**
 * Debug screen that picks where the ad configuration is downloaded from: production, one of the
 * test files, or a custom URL added here. The menu also switches the advert test-device flags.
 */
public class AdConfigActivity extends SkyscannerFragmentActivity implements SectionListBuilder.Listener {

    private ListView listView;
    private List<SectionListItem> items;
    private SectionListAdapter adapter;
    private SectionListBuilder builder;

    @Override
    protected final String getActionBarTitle() {
        return "Ad Configuration";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The back-press handler is registered with the state listener before the base class's
        // onCreate runs.
        getStateListener().onComplete(new BackPressHandler(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();
        listView = new ListView(this);
        setContentView(listView);
        builder = new SectionListBuilder(this, AdsManager.getInstance().getStorage());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers have no URL and are not selectable.
                if (items.get(position).getViewType() == SectionListItem.ViewType.ListCell) {
                    // this.items is the list the adapter was built with, so one position indexes
                    // both the view-type check and the adapter's item.
                    builder.selectItem(adapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void setItems(List<SectionListItem> items) {
        // The adapter keeps its own list: the builder adds custom rows to its list itself, and
        // reports them through notifyItemInserted.
        this.items = new ArrayList<SectionListItem>(items);
        // A new adapter replaces the old one on every setItems, which drops any earlier selection
        // the adapter held.
        adapter = new SectionListAdapter(this, this.items);
        listView.setAdapter(adapter);
    }

    @Override
    public void notifyItemChanged(int position) {
        // The builder reports a changed selection by row position, and the adapter marks that row
        // as selected.
        adapter.select(position);
    }

    @Override
    public void notifyItemInserted(SectionListItem item) {
        adapter.addItem(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add("Add Custom URL").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                promptForUrl();
                return true;
            }
        });
        // The settings instance is fetched once per menu creation, and the toggle listener below
        // keeps using that same instance.
        final AppSettings settings = AppSettings.getRefreshedInstance();
        menu.add("Advert Test Flags").setCheckable(true).setChecked(settings.isReady())
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        settings.toggleAdvertTestFlags();
                        // The check mark is read back from isReady() rather than flipped, so it
                        // shows what the settings report after the toggle.
                        item.setChecked(settings.isReady());
                        return true;
                    }
                });
        return true;
    }

    private void promptForUrl() {
        // The view is inflated with no parent because the dialog supplies its own container.
        View prompt = LayoutInflater.from(this).inflate(R.layout.dialog_url_debug_prompt, null);
        final EditText urlText = (EditText) prompt.findViewById(R.id.dialog_text);
        new AlertDialog.Builder(this)
                .setTitle("Custom Ad Configuration URL")
                .setView(prompt)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed first, so whitespace-only input such as "  " becomes ""
                        // and no option is added. Cancel has no listener and only dismisses the
                        // dialog.
                        String url = urlText.getText().toString().trim();
                        if (url.length() > 0) {
                            builder.addCustomOption(url);
                        }
                    }
                })
                .show();
    }
}
