/*
 * Builds a settings list for choosing the remote ad configuration URL and keeps the adService's
 * URL in step with the user's choice. The constructor lays out a Production header and item, a
 * Testing header with fixed test slots, and a Custom section loaded from AppSettings. It then
 * hands the list to the listener and flags the item whose URL matches the current selection.
 * selectItem stores the chosen URL, and addCustomOption appends and saves a new URL.
 */
package net.brasaro.android.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.AppSettings;
import net.brasaro.android.ads.RemoteAdConfigStorage;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.ui.SectionList.SectionListItem;

public final class SectionListBuilder
{
    public interface Listener
    {
        void notifyItemChanged(int position);

        void notifyItemInserted(SectionListItem item);

        void setItems(List<SectionListItem> items);
    }

    private final Listener listener;
    private final RemoteAdConfigStorage adService;
    /**
     * Maps every item, headers included, by its label or URL.
     */
    private final Map<String, SectionListItem> itemsByKey;
    private final List<SectionListItem> items;
    /**
     * Only selectable cells have an entry, so a header key maps to null.
     */
    private final Map<String, String> urlsByKey;
    /**
     * Read once in the constructor; selectItem does not update it.
     */
    private final String selectedKey;
    /**
     * If several items share the selected URL, the last one added wins.
     */
    private SectionListItem selectedItem;

    public SectionListBuilder(Listener listener, final RemoteAdConfigStorage adService)
    {
        this.listener = listener;
        this.adService = adService;
        this.itemsByKey = new HashMap<>();
        this.items = new ArrayList<>();
        this.urlsByKey = new HashMap<>();
        this.selectedKey = adService.getUrl();

        String prodKey = AppConfiguration.getConfigUrl();

        SectionListItem prodHeader = new SectionListItem("Production", SectionListItem.ViewType.SectionHeader);
        items.add(prodHeader);
        itemsByKey.put("Production", prodHeader);

        SectionListItem prodItem = new SectionListItem(prodKey, SectionListItem.ViewType.ListCell);
        items.add(prodItem);
        itemsByKey.put(prodKey, prodItem);
        // The production item's key and URL are the same string.
        urlsByKey.put(prodKey, prodKey);
        if (prodKey.equals(selectedKey))
        {
            selectedItem = prodItem;
        }

        SectionListItem testHeader = new SectionListItem("Testing", SectionListItem.ViewType.SectionHeader);
        items.add(testHeader);
        itemsByKey.put("Testing", testHeader);

        addAdSlot("Browse View Ad Disabled", "browse_view_disabled.json");
        addAdSlot("Chart View Ad Disabled", "chart_view_disabled.json");
        addAdSlot("Day View Ad Disabled", "day_view_disabled.json");
        addAdSlot("Favourites Screen Ad Disabled", "favourites_screen_disabled.json");
        addAdSlot("Home Screen Ad Disabled", "home_screen_disabled.json");
        addAdSlot("Journey Screen Ad Disabled", "journey_screen_disabled.json");
        addAdSlot("My Trips Screen Ad Disabled", "my_trips_screen_disabled.json");
        addAdSlot("My Trips Details Screen Ad Disabled", "my_trips_details_screen_disabled.json");
        addAdSlot("Recents Screen Ad Disabled", "recents_screen_disabled.json");
        addAdSlot("Watched Screen Ad Disabled", "watched_screen_disabled.json");
        addAdSlot("Social - Default OFF : ON  in UK", "social_skyscanner_uk_sprint_9.json");
        addAdSlot("Social - Default ON  : OFF in Spain", "social_skyscanner_default_on_es_off_sprint9.json");
        addAdSlot("BookingBanner - Default OFF : ON  in UK", "booking_app_banner_default_off_uk_on.json");
        addAdSlot("BookingBanner - Default ON  : OFF in Spain", "booking_app_banner_default_on_spain_off.json");

        addCustomSection();

        // setItems must run before notifyItemChanged, so the index refers to the list the listener
        // already holds.
        listener.setItems(items);

        if (this.selectedItem != null)
        {
            listener.notifyItemChanged(items.indexOf(selectedItem));
        }
    }

    /**
     * The key is the visible label and the URL is the root plus path, e.g. "Home Screen Ad
     * Disabled" maps to the root followed by "home_screen_disabled.json". A repeated key
     * overwrites both maps but adds a second item.
     */
    private void addAdSlot(String key, String path)
    {
        String adRootUrl = "http://testdata.example/remoteconfig-android/tests/adslots/";
        String url = adRootUrl + path;
        SectionListItem item = new SectionListItem(key, SectionListItem.ViewType.ListCell);
        itemsByKey.put(key, item);
        items.add(item);
        urlsByKey.put(key, url);
        // Matches are made on the URL, not the label.
        if (url.equals(selectedKey))
        {
            this.selectedItem = item;
        }
    }

    private void addCustomSection()
    {
        SectionListItem customHeader = new SectionListItem("Custom", SectionListItem.ViewType.SectionHeader);
        items.add(customHeader);
        itemsByKey.put("Custom", customHeader);
        // Each stored custom URL serves as both its key and its URL.
        List<String> customAdsUrls = AppSettings.getRefreshedInstance().getCustomAdsUrls();
        for (String url : customAdsUrls)
        {
            addCustomItem(url);
        }
    }

    private void addCustomItem(String url)
    {
        SectionListItem item = new SectionListItem(url, SectionListItem.ViewType.ListCell);
        items.add(item);
        itemsByKey.put(url, item);
        urlsByKey.put(url, url);

        if (url.equals(selectedKey))
        {
            this.selectedItem = item;
        }
    }

    /**
     * For an unregistered key, url is null and indexOf returns -1, and both values are passed on
     * as they are.
     */
    public final void selectItem(String key)
    {
        String url = urlsByKey.get(key);
        adService.setUrl(url);
        int index = items.indexOf(itemsByKey.get(key));
        listener.notifyItemChanged(index);
    }

    /**
     * The item is added to the lists and saved to AppSettings, but the listener receives a
     * separate new SectionListItem instance, not the one stored in items.
     */
    public final void addCustomOption(String url)
    {
        addCustomItem(url);
        AppSettings.getRefreshedInstance().addCustomAdsUrl(url);
        listener.notifyItemInserted(new SectionListItem(url, SectionListItem.ViewType.ListCell));
    }
}
