/*
 * Shows the windows stored in MultiWindowStack as a scroll of screenshots with one dot each, plus
 * a route and dates summary for the window now in the centre. When the centred child changes, its
 * screenshot grows to full scale and the outgoing one shrinks to 0.8, and the summary is refilled
 * once the grow ends. Tapping the centred child enlarges a full-size copy of its screenshot from
 * the tapped spot and then opens that window. The enlarge's start values stay in fields so
 * onResume can play it in reverse on return. selectedIndex and defaultIndex survive recreation
 * through the saved bundle, and back scrolls to defaultIndex before reopening it.
 */
package net.brasaro.android.activity.multiwindow;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.ui.TruncatableTextView;
import com.solvito.android.ui.activity.SolvitoBaseActivity;
import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.LastKnownLocationProvider;
import net.brasaro.android.R;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.ui.PositionalScrollView;
import net.brasaro.android.ui.ViewEventListener;
import net.brasaro.android.ui.multiwindow.WindowPositionLayout;

import unnamed.AnimationRequest;
import unnamed.AnimatorCallback;
import unnamed.ImageViewAnimator;
import unnamed.MultiWindowStack;
import unnamed.ObservableAnimator;
import unnamed.PlaceFormatter;
import unnamed.PlaceNameFormatter;
import unnamed.SearchSummary;
import unnamed.ViewPropertyProxy;

public class MultiWindowActivity extends SolvitoBaseActivity {
    private static final String logTag2 = Logger.buildTag("skyscanner", MultiWindowActivity.class);

    PositionalScrollView scrollView;

    /**
     * Process-wide stack, fetched in initialize; the window count, the searches and the add,
     * remove and open calls all go through it.
     */
    MultiWindowStack searchHistory;

    /**
     * Drives the screenshot leaving the centre; kept so a newer change can cancel one still
     * running.
     */
    ImageViewAnimator previousAnimator;

    /**
     * Drives the screenshot entering the centre; cancelled the same way when the centre changes
     * again.
     */
    ImageViewAnimator currentAnimator;

    /**
     * Full-size overlay used only for the enlarge on tap and the shrink back in onResume; it is
     * gone and has no bitmap otherwise.
     */
    ImageView largeImage;

    /**
     * Start scale and offset of the enlarged image, set in the tap's pre-draw pass and reused by
     * onResume as the end state of the shrink-back.
     */
    float scaleXStart;
    float scaleYStart;
    float translationXStart;
    float translationYStart;

    TruncatableTextView routeSummary;
    TruncatableTextView datesSummary;

    WindowPositionLayout windowPositionLayout;

    MenuItem addWindowMenuItem;

    /**
     * Set just before a tapped window opens and cleared when the shrink-back in onResume ends.
     */
    boolean returningFromWindow = false;

    /**
     * The window treated as current: the stack's top unless the pretend extra overrides it; back
     * returns to it.
     */
    private int defaultIndex;

    /**
     * -1 means unset and is replaced by defaultIndex in initialize; afterwards it follows the
     * centred child.
     */
    int selectedIndex = -1;

    @Override
    protected final String getActionBarTitle() {
        return "";
    }

    @Override
    protected final void initialize(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        searchHistory = MultiWindowStack.getInstance();

        Bundle b;
        // After recreation the saved bundle wins over the launch intent; both use the same keys,
        // which is why onSaveInstanceState writes defaultIndex under the extra's name.
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
        } else {
            b = savedInstanceState;
        }

        // The stack top is the fallback when no bundle carries an override.
        defaultIndex = MultiWindowStack.getInstance().getTopIndex();

        if (null != b) {
            if (b.containsKey("EXTRA_MULTIWINDOW_PRETEND_WE_ARE_SET_TO")) {
                defaultIndex = b.getInt("EXTRA_MULTIWINDOW_PRETEND_WE_ARE_SET_TO", defaultIndex);
            }
            // A missing key gives -1, which the next step replaces. Example: a first launch with
            // no extras and a stack top of 2 ends with defaultIndex 2 and selectedIndex 2.
            selectedIndex = b.getInt("STATE_CURRENTLY_SELECTED_INDEX", -1);
        }

        if (selectedIndex == -1) {
            selectedIndex = defaultIndex;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Both indices are stored so initialize restores them on recreation instead of falling
        // back to the stack top.
        outState.putInt("EXTRA_MULTIWINDOW_PRETEND_WE_ARE_SET_TO", defaultIndex);
        outState.putInt("STATE_CURRENTLY_SELECTED_INDEX", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();

        setContentView(R.layout.activity_multiscreen);

        scrollView = (PositionalScrollView) findViewById(R.id.scroll_view);
        // The index restored in initialize is handed over so the scroll view starts on that
        // window.
        scrollView.setInitialSelectedIndex(selectedIndex);
        scrollView.setListener(new ViewEventListener() {
            @Override
            public void onViewChanged(final View firstVisibleChild, final int firstVisibleIndex, final View previousView, final int previousIndex, final boolean isblocked) {
                String.format("centerView is index %d and was %d", firstVisibleIndex, previousIndex);
                // Tracked so onSaveInstanceState stores whichever window is centred at that
                // moment.
                selectedIndex = firstVisibleIndex;

                final ImageView closeView = (ImageView) firstVisibleChild.findViewWithTag("close");

                // Runs when the centred screenshot finishes growing: shows its close button, fills
                // both summary texts from that window's search and moves the dot indicator.
                AnimatorCallback centerAniamtorCallback = new AnimatorCallback() {
                    @Override
                    public void onAnimationEnd(final ObservableAnimator animator) {
                        super.onAnimationEnd(animator);

                        closeView.setVisibility(View.VISIBLE);

                        Search searchToDisplay = searchHistory.getSearch(firstVisibleIndex);
                        // An index with no stored search falls back to the stack's top search.
                        if (searchToDisplay == null) {
                            searchToDisplay = searchHistory.getTopSearch();
                        }

                        PlaceFormatter placeFormatter = new PlaceNameFormatter(getApplicationContext());
                        Place departPlace = searchToDisplay.getFrom();
                        Place arrivePlace = searchToDisplay.getTo();
                        // A search with no origin uses the device's last known place in the route
                        // text.
                        if (departPlace == null) {
                            departPlace = new LastKnownLocationProvider(getApplicationContext()).getLastKnownPlace();
                        }

                        // The arrival place is resolved only when present. The route string then
                        // reads getTo again, so it sees the resolved value.
                        if (null != arrivePlace) {
                            searchToDisplay.refreshPlaces();
                        }

                        searchToDisplay.isMulticity();

                        // Example: place ids A and B give the route "A - B".
                        final String route = placeFormatter.getPlaceId(departPlace) + " - " + placeFormatter.getPlaceId(searchToDisplay.getTo());
                        // The departure date is always shown; for a round trip " - " and the
                        // return date follow, otherwise nothing is appended.
                        final String dates = searchToDisplay.getDepartureDate().format(getApplicationContext(), R.string.searchscreen_date_any, DateFormatType.DateFormatTypeDM) + (searchToDisplay.isRoundTrip() ? " - " + searchToDisplay.getReturnDate().format(getApplicationContext(), R.string.searchscreen_date_any, DateFormatType.DateFormatTypeDM) : "");

                        final SearchSummary summary = new SearchSummary(route, dates);

                        routeSummary.setTruncatableText(summary.route);
                        datesSummary.setTruncatableText(summary.dates);

                        windowPositionLayout.updateCenterWindowView(firstVisibleIndex);
                    }
                };

                // With no screenshot child, no grow runs, so the close button, summary and dot
                // stay unchanged and the child gets no tap handler.
                final ImageView centerImage = (ImageView) firstVisibleChild.findViewWithTag("screenshot");
                if (centerImage != null) {

                    // A still-running grow is cancelled before a new one replaces it, so only the
                    // newest change drives the centre.
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }

                    currentAnimator = new ImageViewAnimator(centerImage);

                    // Ends at no translation and scale 1 over duration 250; the outgoing view uses
                    // the same duration but ends at scale 0.8.
                    currentAnimator.start(new AnimationRequest(0.0f, 0.0f, 1.0f, 1.0f, 250), centerAniamtorCallback);

                    firstVisibleChild.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // Cleared first so a second tap during the transition cannot
                                    // start another enlarge and open.
                                    firstVisibleChild.setOnClickListener(null);

                                    final com.actionbarsherlock.app.ActionBar actionbar = getSupportActionBar();
                                    // onResume shows the action bar again when the user comes
                                    // back.
                                    actionbar.hide();

                                    final int[] startLocation = new int[2];
                                    final int[] startSize = new int[2];

                                    // The tapped child's screen position and measured size become
                                    // the starting frame of the enlarge.
                                    firstVisibleChild.getLocationOnScreen(startLocation);
                                    startSize[0] = firstVisibleChild.getMeasuredWidth();
                                    startSize[1] = firstVisibleChild.getMeasuredHeight();

                                    largeImage.setVisibility(View.VISIBLE);
                                    largeImage.setImageBitmap(scrollView.getBitmapForIndex(firstVisibleIndex));

                                    // Placement waits for the pre-draw pass so the large image,
                                    // just made visible, has been measured and placed.
                                    largeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            // Removed at once so the setup runs a single time,
                                            // though pre-draw fires before every frame.
                                            largeImage.getViewTreeObserver().removeOnPreDrawListener(this);

                                            final View viewToScale = largeImage;

                                            final int[] otherLocation = new int[2];

                                            viewToScale.getLocationOnScreen(otherLocation);
                                            final float otherWidth = viewToScale.getMeasuredWidth();
                                            final float otherHeight = viewToScale.getMeasuredHeight();

                                            // Start the enlarged image where the tapped screenshot is
                                            scaleXStart = startSize[0] / otherWidth;
                                            // Start scale is the child's size over the image's: a
                                            // 300x500 child over a 600x1000 image starts at 0.5 on
                                            // both axes.
                                            scaleYStart = startSize[1] / otherHeight;
                                            translationXStart = startLocation[0];
                                            // X uses the child's absolute screen X, while Y is
                                            // taken relative to the image's own screen Y; a child
                                            // at y 400 over an image at y 100 gives 300.
                                            translationYStart = startLocation[1] - otherLocation[1];

                                            // Each property goes through ViewPropertyProxy when
                                            // needsProxy is set and straight to the View
                                            // otherwise; the same choice repeats for all six
                                            // properties.
                                            if (ViewPropertyProxy.needsProxy) {
                                                ViewPropertyProxy.wrap(viewToScale).setPivotX(0.5f);
                                            } else {
                                                viewToScale.setPivotX(0.5f);
                                            }

                                            if (ViewPropertyProxy.needsProxy) {
                                                ViewPropertyProxy.wrap(viewToScale).setPivotY(0.5f);
                                            } else {
                                                viewToScale.setPivotY(0.5f);
                                            }

                                            if (ViewPropertyProxy.needsProxy) {
                                                ViewPropertyProxy.wrap(viewToScale).setTranslationX(translationXStart);
                                            } else {
                                                viewToScale.setTranslationX(translationXStart);
                                            }

                                            if (ViewPropertyProxy.needsProxy) {
                                                ViewPropertyProxy.wrap(viewToScale).setTranslationY(translationYStart);
                                            } else {
                                                viewToScale.setTranslationY(translationYStart);
                                            }

                                            if (ViewPropertyProxy.needsProxy) {
                                                ViewPropertyProxy.wrap(viewToScale).setScaleX(scaleXStart);
                                            } else {
                                                viewToScale.setScaleX(scaleXStart);
                                            }

                                            if (ViewPropertyProxy.needsProxy) {
                                                ViewPropertyProxy.wrap(viewToScale).setScaleY(scaleYStart);
                                            } else {
                                                viewToScale.setScaleY(scaleYStart);
                                            }

                                            // Animates from the start state to no translation and
                                            // scale 1 over duration 300; only when it ends is the
                                            // window opened.
                                            ImageViewAnimator enlarge = new ImageViewAnimator(largeImage);

                                            enlarge.start(new AnimationRequest(0.0f, 0.0f, 1.0f, 1.0f, 300), new AnimatorCallback() {
                                                @Override
                                                public void onAnimationEnd(final ObservableAnimator animator) {
                                                    // Set before opening so onResume plays the
                                                    // shrink-back when this activity returns.
                                                    returningFromWindow = true;
                                                    searchHistory.openAt(MultiWindowActivity.this, firstVisibleIndex);
                                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                }
                                            });

                                            // Returning false skips this draw, so the first frame
                                            // shown already has the start transforms.
                                            return false;
                                        }
                                    });
                                }
                            }
                    );
                }

                // The view leaving the centre loses its close button and its screenshot shrinks to
                // 0.8; the summary texts clear as that shrink starts and are refilled when the new
                // centre's grow ends.
                if (previousView != null) {
                    final ImageView closeView2 = (ImageView) previousView.findViewWithTag("close");
                    if (closeView2 != null) {
                        closeView2.setVisibility(View.INVISIBLE);
                    }

                    final ImageView centerImage2 = (ImageView) previousView.findViewWithTag("screenshot");
                    if (centerImage2 != null) {
                        if (previousAnimator != null) {
                            previousAnimator.cancel();
                        }
                        previousAnimator = new ImageViewAnimator(centerImage2);
                        previousAnimator.start(new AnimationRequest(0.0f, 0.0f, 0.8f, 0.8f, 250), new AnimatorCallback() {
                            @Override
                            public void onAnimationStart(final ObservableAnimator animator) {
                                super.onAnimationStart(animator);

                                routeSummary.setText("");
                                datesSummary.setText("");
                            }
                        });
                    }
                }
            }

            @Override
            public void onIndexSelected(final int indexToDelete) {
                // Read before removal: if this was the only window, the stack is empty afterwards.
                boolean hasSingleWindow = searchHistory.getCount() == 1;

                searchHistory.removeWindow(indexToDelete);
                windowPositionLayout.removeDotView(indexToDelete);

                // Recomputed from the stack after removal; in the last-window case it is then
                // forced off.
                updateAddWindowItem();

                // Removing the last window runs the same steps as the add-window item: disable it,
                // add a fresh dot and show the current screen.
                if (hasSingleWindow) {
                    addWindowMenuItem.setEnabled(false);
                    windowPositionLayout.addDotView();
                    scrollView.showCurrentScreen();
                }
            }
        });

        largeImage = (ImageView) findViewById(R.id.large_image);

        routeSummary = (TruncatableTextView) findViewById(R.id.search_summary_route);
        datesSummary = (TruncatableTextView) findViewById(R.id.search_summary_dates);

        windowPositionLayout = (WindowPositionLayout) findViewById(R.id.window_position_layout);

        final PositionalScrollView view = this.scrollView;

        List<Integer> indeces = new ArrayList<Integer>();
        // Builds the indices 0 to count-1; three stored windows give [0, 1, 2], and an empty stack
        // gives an empty list and no dots.
        for (int i = 0, count = searchHistory.getCount(), v = 0; count > 0; count--, i++) {
            indeces.add(v++);
        }

        view.loadScreenshots(indeces);

        // One dot for each screenshot index loaded.
        windowPositionLayout.addDots(indeces.size());

        // Hide the action bar icon and logo behind a transparent drawable.
        ActionBar actionbar = getSupportActionBar();
        Drawable nothing = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        actionbar.setIcon(nothing);
        actionbar.setLogo(nothing);
        // Home is neither clickable nor shown with an up arrow.
        actionbar.setHomeButtonEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBar actionbar = getSupportActionBar();
        // Shown on every resume, which undoes the hide done when a window was tapped.
        actionbar.show();

        if (returningFromWindow) {
            ImageViewAnimator frikin = new ImageViewAnimator(largeImage);
            // Reverses the enlarge: the image animates back to the saved start offset and scale
            // over duration 500, then is hidden and drops its bitmap.
            frikin.start(new AnimationRequest(translationXStart, translationYStart, scaleXStart, scaleYStart, 500), new AnimatorCallback() {
                @Override
                public void onAnimationEnd(final ObservableAnimator animator) {
                    largeImage.setVisibility(View.GONE);
                    largeImage.setImageBitmap(null);
                    returningFromWindow = false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish here: it scrolls to defaultIndex and, once there, asks the stack to
        // reopen that window.
        scrollView.scrollToChild(defaultIndex, new Runnable() {
            @Override
            public void run() {
                searchHistory.reopenAt(MultiWindowActivity.this, defaultIndex);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.activity_multiwindows, menu);

        // Kept in a field so updateAddWindowItem and the delete handler can toggle it; it stays
        // null until the menu is created.
        addWindowMenuItem = menu.findItem(R.id.menuitem_multiwindow_add_window);

        addWindowMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Adding disables the item, adds a dot and asks the scroll view to show the
                // current screen; no stack call is made here.
                addWindowMenuItem.setEnabled(false);
                windowPositionLayout.addDotView();
                scrollView.showCurrentScreen();

                // Returning false leaves the click unconsumed, so normal menu handling still runs.
                return false;
            }
        });

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        // Refreshes the add item from the stack each time the menu is prepared.
        updateAddWindowItem();

        return result;
    }

    final void updateAddWindowItem() {
        // Does nothing until the menu exists; after that the item mirrors the stack's
        // canAddWindow.
        if (addWindowMenuItem != null) {
            addWindowMenuItem.setEnabled(searchHistory.canAddWindow());
        }
    }
}
