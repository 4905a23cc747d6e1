/*
 * Shows the user's favourite searches as a reorderable list where an entry can be opened, deleted
 * or all cleared at once. The favouriteSearches store is assigned in initialize and read in
 * loadActivityViews, so the base class must call initialize first. Every change to the store
 * (clear, delete, move) is followed by adapter.setItems, so the list always mirrors the store.
 * Changes are written back in onPause through saveIfChanged. Deleting takes two steps: a cell's
 * delete action records its tag in itemToDelete and shows a dialog whose confirm button removes
 * that entry; itemToDelete is saved across recreation so a restored dialog still has its target.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.actionbarsherlock.view.Menu;
import com.solvito.android.ui.ReorderListView;

import java.io.Serializable;

import net.brasaro.android.FavouriteSearches;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdSingletons;
import net.brasaro.android.ads.AdSlot;
import net.brasaro.android.ads.AdvertsFrameInflater;
import net.brasaro.android.ads.DfpAdProvider;
import net.brasaro.android.ads.FallbackAdProvider;
import net.brasaro.android.ads.MenuAdContainer;
import net.brasaro.android.ads.ViewGroupAdContainer;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.SearchEvents;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.SearchCriteria;
import net.brasaro.android.ui.SearchParametersCell;
import net.brasaro.android.ui.dialog.ClearFavouriteSearchesDialog;
import net.brasaro.android.ui.dialog.DialogActionRegistry;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.DialogResolverMap;
import net.brasaro.android.ui.NavigationDrawer;

import unnamed.ActivityCallbacks;
import unnamed.DisplayUtils;
import unnamed.MenuController;
import unnamed.MenuItemBinder;
import unnamed.MultiWindowStack;
import unnamed.SearchListAdapter;

public class FavouriteSearchListActivity extends SkyscannerFragmentActivity implements ReorderListView.DragListener, ReorderListView.DropListener {
    /**
     * Context used both to select the ad session and to look up the screen name passed to the ad
     * provider.
     */
    private final static UserContext userContext = UserContext.Favourites;
    /**
     * Created in loadActivityViews and reloaded from the store after every change, never patched
     * in place.
     */
    SearchListAdapter adapter;

    /**
     * First favourite at the time the views load; handed to DfpAdProvider.create on both the phone
     * and tablet ad paths.
     */
    private Search search;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_DELETE_FAVOURITE_SEARCH = 1;
    private static final String STATE_ITEM_TO_DELETE = "STATE_ITEM_TO_DELETE";

    // track the id of an item which has signalled an intent to delete
    private Object itemToDelete;

    /**
     * Shared store that the list, the dialogs and the drag callbacks all read and change.
     */
    FavouriteSearches favouriteSearches;

    /**
     * No title comes from the base class; loadActivityViews sets R.string.menu_favourites on the
     * action bar itself.
     */
    @Override
    protected final String getActionBarTitle() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The pending target comes from a cell tag and must be Serializable for this cast to pass;
        // null passes through unchanged.
        savedInstanceState.putSerializable(STATE_ITEM_TO_DELETE, (Serializable) itemToDelete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The clear-all dialog's options are registered under its key before super.onCreate.
        // Confirming clears the store, empties the adapter, dismisses the dialog and closes the
        // screen, since nothing is left to show.
        addDialogInfoProvider(new DialogResolverMap(ClearFavouriteSearchesDialog.key,
                new Func0<DialogOptions>() {
                    @Override
                    public DialogOptions call() {
                        return new DialogOptions.Builder()
                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AnalyticsEvents.trackEvent("ClearFavouriteSearches");
                                    favouriteSearches.clear();

                                    adapter.setItems(favouriteSearches.getFavourites());
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .build();
                    }
                }));

        getStateListener().onComplete(new NavigationDrawer(this, getSupportActionBar(), R.string.menu_favourites));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        this.favouriteSearches = RecentSearches.getFavourites();
        getStateListener().onComplete(new ActivityCallbacks(this));

        // Restores the pending delete target so a delete dialog that the platform re-shows after
        // recreation still knows what to remove.
        if (savedInstanceState != null) {
            this.itemToDelete = savedInstanceState.getSerializable(STATE_ITEM_TO_DELETE);
        }
    }

    @Override
    protected void onResume() {
        // Expiry is updated before the emptiness check so that the check sees its result.
        favouriteSearches.updateExpiry(this);

        // The empty message is a ViewStub that is inflated on demand; the null check covers a stub
        // already replaced by an earlier inflate.
        if(favouriteSearches.isEmpty()) {
            final ViewStub stub = (ViewStub) findViewById(R.id.no_favourites_message);
            if(stub != null) {
                stub.inflate();
            }
        }

        adapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    protected final void loadActivityViews() {
        setContentView(R.layout.activity_search_list_manager_drawer);
        super.loadActivityViews();

        getStateListener().onComplete(new MenuController(this));
        // The clear-all menu action is bound to its dialog with a predicate that is true only
        // while the store has entries.
        getStateListener().onComplete(new MenuItemBinder(getDialogLifecycle(), DialogActionRegistry.bind(ClearFavouriteSearchesDialog.key, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return !favouriteSearches.isEmpty();
            }
        })));

        // Items come from getFavourites and are cast to SearchCriteria when read by position.
        this.adapter = new SearchListAdapter(cellListener) {
            @Override
            public final SearchCriteria getItemAt(int pos) {
                return (SearchCriteria)this.getItem(pos);
            }
        };

        // The store is refreshed and saved before its entries are loaded, so the adapter starts
        // with the refreshed list.
        favouriteSearches.refreshAndSave(this);

        adapter.setItems(favouriteSearches.getFavourites());
        search = favouriteSearches.getFirst();

        // Phones show ads in a frame inflated into the layout; tablets take the
        // onCreateOptionsMenu path and place them in the menu instead.
        if (!DisplayUtils.isTablet(this)) {
            // Create Ads providers
            ViewGroup container = AdvertsFrameInflater.inflateFrame(this);
            ViewGroupAdContainer adContainer = new ViewGroupAdContainer(container);

            AdChain chain = AdSingletons.getDefaultSession().select(getStateListener(), this, userContext);

            FallbackAdProvider fallbackAdProvider = FallbackAdProvider.create(this);
            // The fallback slot is added first and the DFP slot second, and start() is called only
            // once both are in the chain.
            chain = chain.add(new AdSlot(adContainer, fallbackAdProvider));

            DfpAdProvider dfpAdProvider = DfpAdProvider.create(this, search, ScreenNames.getScreenName(userContext));
            chain.add(new AdSlot(adContainer, dfpAdProvider)).start();
        }

        final ReorderListView lv = (ReorderListView) findViewById(android.R.id.list);

        getSupportActionBar().setTitle(R.string.menu_favourites);

        lv.setDropListener(this);
        lv.setDragListener(this);
        lv.setAdapter(this.adapter);
    }

    @Override
    protected void onPause() {
        // Persists reorders and deletes whenever the screen leaves the foreground.
        super.onPause();

        favouriteSearches.saveIfChanged(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Same chain as the phone path (fallback slot, then DFP slot, then start), but the
        // container is the options menu.
        if(DisplayUtils.isTablet(this)) {
            MenuAdContainer adContainer = new MenuAdContainer(menu, this);
            AdChain chain = AdSingletons.getDefaultSession().select(getStateListener(), this, userContext);
            chain = chain.add(new AdSlot(adContainer, FallbackAdProvider.create(this)));
            chain.add(new AdSlot(adContainer, DfpAdProvider.create(this, search, ScreenNames.getScreenName(userContext)))).start();
        };

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // The dialog is built once and reused by later showDialog calls, so the confirm button
            // reads itemToDelete at click time rather than capturing it. Confirming removes the
            // entry, reloads the list and closes the screen if it emptied; cancel only dismisses.
            case DIALOG_DELETE_FAVOURITE_SEARCH:
                final FavouriteSearchListActivity activity = this;

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.favouritesearches_dialog_delete_title)
                    .setMessage(R.string.favouritesearches_dialog_delete_message)
                    .setPositiveButton(R.string.favouritesearches_dialog_delete_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.favouriteSearches.removeSearch((Search) activity.itemToDelete);
                            activity.adapter.setItems(activity.favouriteSearches.getFavourites());
                            AnalyticsEvents.trackEvent("FavouriteSearchDeleted");

                            if(activity.favouriteSearches.isEmpty()) {
                                activity.finish();
                            }
                        }
                    })
                    .setNegativeButton(R.string.favouritesearches_dialog_delete_cancel, null)
                    .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Passed to the adapter in loadActivityViews; it is a field initialiser, so it exists before
     * that call.
     */
    private final SearchParametersCell.OnCellActionListener cellListener = new SearchParametersCell.OnCellActionListener() {
        @Override
        public final void onCellClick(SearchParametersCell cell) {

            // The cell tag holds the Search. It takes the multi-window stack's current filter, is
            // pushed onto the stack, and the stack restarts from this activity.
            Search search = (Search)cell.getTag();
            final MultiWindowStack stack = MultiWindowStack.getInstance();

            search.setFilter(stack.getFilter());

            stack.putSearch(search);
            stack.restart(FavouriteSearchListActivity.this);

            SearchEvents.trackFavouriteSelected(search, UserContext.Home);
        }

        @Override
        public final void onDeleteClick(SearchParametersCell cell) {
            // Records the target first, because the dialog's confirm button reads this field.
            FavouriteSearchListActivity.this.itemToDelete = cell.getTag();
            showDialog(DIALOG_DELETE_FAVOURITE_SEARCH);
        }
    };

    @Override
    public final void onDrop(int location) {
        // Hides the row at the drop position until onItemMoved reloads the list.
        this.adapter.setItemHidden(location, true);
    }

    @Override
    public final void onItemMoved(int from, int to) {
        // The target is removed and then inserted at the target index of the shortened list; when
        // removeAt returns null nothing is reinserted, but the adapter is still reloaded.
        this.adapter.setItemHidden(to, false);
        Search search = favouriteSearches.removeAt(from);
        if (search != null) {
            favouriteSearches.addAt(search, to);
        }
        this.adapter.setItems(favouriteSearches.getFavourites());
    }

    @Override
    public final void onDragStart(int location) {
        // Un-hides the dragged row's position at the start of a drag and records the edit event.
        this.adapter.setItemHidden(location, false);
        AnalyticsEvents.trackEvent("FavouriteSearchesEditButtonPressed");
    }
}
