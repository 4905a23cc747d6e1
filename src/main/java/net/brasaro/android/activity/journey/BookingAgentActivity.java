package net.brasaro.android.activity.journey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;

import unnamed.ActivityCallbacks;
import unnamed.ModalMenu;

/**
 * Lets the user pick one booking agent from the itinerary options passed in the intent; the chosen
 * index goes back to the caller in the result's EXTRA_SELECTED_BOOKING_AGENT.
 */
public class BookingAgentActivity extends SkyscannerFragmentActivity {

    private List<ItineraryOption> itineraryOptions;
    private boolean multipleBookingAgents;
    private boolean mobileSitesOnly;
    int selectedAgent;
    private Action1<Integer> agentSelectionListener;

    /**
     * Defaults used when the intent lacks an extra: agent 0, not mobile-only, no options.
     */
    public BookingAgentActivity() {
        selectedAgent = 0;
        mobileSitesOnly = false;
        itineraryOptions = new ArrayList<ItineraryOption>();
        agentSelectionListener = new AgentSelectionListener(this);
    }

    @Override
    protected final void setupContentView() {
        super.setupContentView();
        setContentView(R.layout.activity_booking_agents);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        Intent intent = getIntent();
        // Replaces the empty default list with the intent's list.
        this.itineraryOptions = intent.getParcelableArrayListExtra("EXTRA_ITINERARY_OPTIONS");

        this.mobileSitesOnly = intent.getBooleanExtra("EXTRA_MOBILE_SITES_ONLY", false);
        // Keeps the constructor default of 0 when the extra is absent.
        this.selectedAgent = intent.getIntExtra("EXTRA_SELECTED_BOOKING_AGENT", this.selectedAgent);
        this.multipleBookingAgents = intent.getBooleanExtra("EXTRA_MULTIPLE_BOOKING_AGENTS", this.multipleBookingAgents);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getStateListener().onComplete(new ActivityCallbacks(this));
        // Closing the modal menu returns the current selection.
        final View.OnClickListener quitListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }

        };
        getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.journey_detail_booking_agent_title, quitListener, null));

    }

    /**
     * The selected agent index goes back under the extra it came in, so that leaving with back
     * (RESULT_CANCELED) is not taken for the first agent.
     */
    void finishWithResult() {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_SELECTED_BOOKING_AGENT", this.selectedAgent));
        finish();
    }


}
