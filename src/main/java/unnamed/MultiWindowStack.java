/*
 * Keeps a process-wide set of windows, capped at MAX_TIMELINES by pushSearch; each window stores a
 * list of launch extras, a search and a screenshot. The IntentStack holds the launches of the
 * current window. The MultiWindowStore holds per-window metadata by index and tracks which index
 * is on top, and the ScreenshotStore keeps the images found through that metadata. Launch methods
 * tag each Intent with its stack position under EXTRA_INTENTS_INDEX, and later calls given the
 * same Intent use that number to update, remove or discard its entry. saveState writes the live
 * stack and last search into the top window's entry, and init must run before getInstance returns
 * anything but null.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.InputStream;
import java.util.List;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.multiwindow.json.MultiWindowScreenshotMetadata;
import net.brasaro.android.api.multiwindow.json.SerializableExtrasList;
import net.brasaro.android.utility.IntentExtras;

public final class MultiWindowStack {

    private final static String tag = AppConstants.TAG;

    /**
     * pushSearch evicts the last window once the count reaches this value, and canAddWindow
     * reports false from then on.
     */
    private static final int MAX_TIMELINES = 8;

    /**
     * The getIntExtra calls here use -1 as the default, and each caller treats -1 as no index.
     */
    private static final String EXTRA_INTENTS_INDEX = "ACTIVITY_INTENTS_INDEX";
    private static final String EXTRA_MULTIWINDOW_LAUNCHED_BY_STACK = "MULTI_WINDOW_LAUNCHED_BY_STACK_INDEX";
    private static final String EXTRA_SEARCH_PARAMETERS = "EXTRA_SEARCH_PARAMETERS";
    private static final String EXTRA_MULTIWINDOW_PRETEND_WE_ARE_SET_TO = "EXTRA_MULTIWINDOW_PRETEND_WE_ARE_SET_TO";
    private static final String EXTRA_STACK_INDEX = "EXTRA_STACK_INDEX";
    private static final String EXTRA_MULTIWINDOW_ALLOW_BACK_NAVIGATION_TO_MULTIWINDOW = "EXTRA_MULTIWINDOW_ALLOW_BACK_NAVIGATION_TO_MULTIWINDOW";
    private static final String EXTRA_RESET_STACK = "EXTRA_RESET_STACK";

    private static MultiWindowStack instance;

    private final IntentStack intentStack;
    private final MultiWindowStore metadataStore;

    private final ScreenshotStore screenshotStore;

    private final Class<?> activityClass;
    private final Class<?> pretendActivityClass;

    public static void init(ExtrasConverter converter, MultiWindowStore multiWindowStore, Class<?> activityClass,
                            ScreenshotStore screenshotStore, Class<?> pretendActivityClass) {
        // Each call replaces the previous instance, together with its newly created IntentStack.
        instance = new MultiWindowStack(converter, multiWindowStore, activityClass, screenshotStore, pretendActivityClass);
    }

    public static MultiWindowStack getInstance() {
        return instance;
    }

    private MultiWindowStack(ExtrasConverter converter,
                             MultiWindowStore multiWindowStore,
                             Class<?> activityClass, ScreenshotStore screenshotStore,
                             Class<?> pretendActivityClass) {
        this.activityClass = activityClass;
        this.screenshotStore = screenshotStore;
        this.intentStack = new IntentStack(converter, Search.createToCurrentPlace(), DeviceCapabilities.getInstance());
        this.metadataStore = multiWindowStore;
        this.pretendActivityClass = pretendActivityClass;
    }

    public final boolean canAddWindow() {
        return getCount() < MAX_TIMELINES;
    }

    public final int getCount() {
        return metadataStore.getCount();
    }

    public final void addIntent(Intent intent) {
        intentStack.add(new IntentWrapper(intent));
    }

    public final void removeWindow(int index) {
        // The screenshot is deleted using the metadata, so this call comes before removeMetadata
        // drops that metadata.
        screenshotStore.deleteScreenshot(metadataStore.getMetadata(index));
        metadataStore.removeMetadata(index);
    }

    public final void clearAll() {
        // Removes the window at index 0 until the store reports top index 0, then removes index 1
        // until one window remains.
        while (getTopIndex() != 0) {
            removeWindow(0);
        }
        while (getCount() > 1) {
            removeWindow(1);
        }
    }

    public final InputStream getScreenshot(int index) {
        final MultiWindowScreenshotMetadata metadata = metadataStore.getMetadata(index);
        return screenshotStore.loadScreenshot(metadata);
    }

    public final void setScreenshot(int index, InputStream screenshot, InputStream screenshotBlurred) {
        // Deletes the old screenshot first, then replaces the metadata at this index with what
        // saveScreenshot returns for the new pair.
        screenshotStore.deleteScreenshot(metadataStore.getMetadata(index));
        metadataStore.setMetadata(index, screenshotStore.saveScreenshot(screenshot, screenshotBlurred));
    }

    public final void updateIntent(Intent intent) {
        final int intentId = intent.getIntExtra(EXTRA_INTENTS_INDEX, -1);
        // Intents without an EXTRA_INTENTS_INDEX extra are ignored.
        if (intentId != -1) {
            intentStack.insert(intentId, new IntentWrapper(intent));
        }
    }

    public final void updateFromBundle(BundleWrapper state) {
        int intentId = state.getInt(EXTRA_INTENTS_INDEX);
        if (intentId != -1) {
            intentStack.insert(intentId, state);
        }
    }

    public final Extras getIntent(int id) {
        return intentStack.get(id);
    }

    public final void putSearch(Search search) {
        intentStack.addSearch(activityClass.getName(), search);
    }

    public final void saveState() {
        // Stores the live stack's extras and last search under the current top index.
        int currentIndex = metadataStore.getTopIndex();
        SerializableExtrasList extrasList = intentStack.getExtrasList();
        Search lastSearch = intentStack.getLastSearch();

        metadataStore.setExtras(currentIndex, extrasList);
        metadataStore.setSearch(currentIndex, lastSearch);
    }

    public final void openWindow(Activity activity, boolean firstLaunchOfCollection) {
        // With no windows stored, a fresh window starts at the current place. Otherwise the top
        // window is restored, and firstLaunchOfCollection decides whether its last intent records
        // the previous top index.
        if (getCount() == 0) {
            openFirstWindow(activity);
        } else {
            final int topWindow = metadataStore.getTopIndex();
            switchToWindow(activity, topWindow, firstLaunchOfCollection);
        }
    }

    private void openFirstWindow(Activity activity) {
        launchWindow(activity, Search.createToCurrentPlace(), false, null);
    }

    public final void openWithExtras(Activity activity, Intent extras) {
        launchWindow(activity, null, false, extras.getExtras());
    }

    public final void launchWindow(Activity activity, Search search, boolean launchedByStack, Bundle extras) {
        // Both indices are read before pushSearch changes the store. currentIndex is the launching
        // window and is recorded only when launchedByStack is true.
        final int currentIndex = metadataStore.getTopIndex();
        final int newIndex = metadataStore.getCount();

        pushSearch(search);

        final Intent intent = new Intent(activity, this.activityClass);
        new IntentExtras().copyExtras(extras, intent);

        intent.putExtra(EXTRA_INTENTS_INDEX, newIndex);

        if (launchedByStack) {
            intent.putExtra(EXTRA_MULTIWINDOW_LAUNCHED_BY_STACK, currentIndex);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SEARCH_PARAMETERS, search);
        intentStack.add(new IntentWrapper(intent));

        activity.startActivity(intent);
    }

    public final void pushSearch(Search search) {
        int currentIndex = metadataStore.getCount();

        // Example: with 8 windows stored, the window at getLastIndex is removed and the new window
        // takes index 7; with 3 stored, it takes index 3.
        if (currentIndex == MAX_TIMELINES) {
            int last = metadataStore.getLastIndex();
            metadataStore.removeMetadata(last);
            --currentIndex;
        }

        intentStack.dropTop();
        // The new window starts with an empty extras list and the given search (null when called
        // from openWithExtras), and it becomes the top index.
        metadataStore.setExtras(currentIndex, SerializableExtrasList.EMPTY);
        metadataStore.setSearch(currentIndex, search);
        metadataStore.pushIndex(currentIndex);
    }

    public final void switchToWindow(Activity activity, int index, boolean pushToStack) {
        final int previousIndex = metadataStore.getTopIndex();

        // The chosen window becomes the top index, and its saved extras are loaded into the intent
        // stack.
        metadataStore.pushIndex(index);
        intentStack.addExtras(metadataStore.getExtras(index));

        // A window whose saved stack is empty is removed and replaced with a fresh first window.
        if (intentStack.isEmpty()) {
            metadataStore.removeMetadata(index);
            openFirstWindow(activity);
        } else {
            final List<Extras> intents = intentStack.getAll();

            int intentIndex = 0;
            // Each saved intent is restarted in order, with EXTRA_INTENTS_INDEX set to 0, 1, 2 and
            // so on. Only the last intent gets EXTRA_MULTIWINDOW_LAUNCHED_BY_STACK, set to the
            // previous top index when pushToStack is true and -1 otherwise, and it is written back
            // into the stack at its position.
            for (int i = 0; i < intents.size(); ++i) {
                final Extras extras = intents.get(i);

                if (i == intents.size() - 1) {
                    extras.putInt(EXTRA_MULTIWINDOW_LAUNCHED_BY_STACK, pushToStack ? previousIndex : -1);
                    intentStack.insert(intentIndex, extras);
                }

                // Each entry must be an IntentWrapper here, or the cast throws ClassCastException.
                final Intent intent = ((IntentWrapper) extras).getIntent();
                intent.putExtra(EXTRA_INTENTS_INDEX, intentIndex++);

                // reuse an existing instance of the main activity class
                if (extras.getClassName().equalsIgnoreCase(activityClass.getName())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                activity.startActivity(intent);
            }

            // no intents to restore: start over with a new window
            if (intents.size() == 0) {
                // remove everything, then start a new window
                while (getCount() > 0) {
                    removeWindow(0);
                }

                openFirstWindow(activity);
            }
        }
    }

    public final void removeIntent(Intent intent) {
        int intentIndex = intent.getIntExtra(EXTRA_INTENTS_INDEX, -1);
        // This method never removes the last remaining intent.
        if (intentIndex != -1 && intentStack.size() > 1) {
            intentStack.remove(intentIndex);
            saveState();
        }
    }

    public final boolean handleBack(Intent intent, Activity activity) {
        int intentIndex = intent.getIntExtra(EXTRA_INTENTS_INDEX, -1);

        if (intentIndex != -1) {
            // When peekIndex gives another window index, the stack is cleared and saved, the
            // pretend activity is started with that index, and the method returns true. Otherwise
            // the intent's entry is removed if more than one entry remains, and the method returns
            // false.
            int previousIndex = intentStack.peekIndex();

            if (previousIndex != -1) {
                intentStack.clear();
                saveState();

                Intent returnIntent = new Intent(activity, pretendActivityClass);
                returnIntent.putExtra(EXTRA_MULTIWINDOW_PRETEND_WE_ARE_SET_TO, previousIndex);
                activity.startActivity(returnIntent);

                return true;
            } else if (intentStack.size() > 1) {
                intentStack.remove(intentIndex);
                saveState();
                return false;
            }
        }

        return false;
    }

    public final void discardIntent(Intent intent) {
        final int intentIndex = intent.getIntExtra(EXTRA_INTENTS_INDEX, -1);
        if (intentIndex != -1) {
            intentStack.discard(intentIndex);
        }
    }

    public final int getTopIndex() {
        return metadataStore.getTopIndex();
    }

    public final Search getSearch(int index) {
        return metadataStore.getSearch(index);
    }

    public final void openAt(Activity activity, int index) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(EXTRA_STACK_INDEX, index);
        intent.putExtra(EXTRA_MULTIWINDOW_ALLOW_BACK_NAVIGATION_TO_MULTIWINDOW, true);

        startClearedTask(activity, intent);
    }

    public final void reopenAt(Activity activity, int index) {
        intentStack.clear();
        saveState();

        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(EXTRA_STACK_INDEX, index);

        startClearedTask(activity, intent);
    }

    public final void restart(Activity activity) {
        // Discards entry 0 and saves, then reopenAt clears the stack, saves again and restarts the
        // top window.
        intentStack.discard(0);
        saveState();
        reopenAt(activity, metadataStore.getTopIndex());
    }

    public final Search getTopSearch() {
        return metadataStore.getSearch(getTopIndex());
    }

    public final void openNewWindow(Activity activity) {
        openWithBundle(activity, (Bundle) null);
    }

    public final void openWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);

        Search lastConfirmedSearch = getTopSearch();

        if (lastConfirmedSearch != null) {
            Search searchWithDefaultFilters = new Search(lastConfirmedSearch);
            searchWithDefaultFilters.resetFilter();
            intent.putExtra(EXTRA_SEARCH_PARAMETERS, searchWithDefaultFilters);
        }

        intent.putExtra(EXTRA_MULTIWINDOW_ALLOW_BACK_NAVIGATION_TO_MULTIWINDOW, true);
        if (bundle != null) {
            // Bundle extras are added after the search and back-navigation extras, so a bundle key
            // with the same name replaces them. startClearedTask sets EXTRA_RESET_STACK
            // afterwards, so it always ends up true.
            intent.putExtras(bundle);
        }

        startClearedTask(activity, intent);
    }

    private static void startClearedTask(Activity activity, Intent intent) {
        intent.putExtra(EXTRA_RESET_STACK, true);
        // setFlags replaces any flags already on the Intent, leaving only FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public final Filter getFilter() {
        return intentStack.getFilter();
    }
}
