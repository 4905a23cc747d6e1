/*
 * A loading-progress panel for journey results. JourneyUpdateBuilder turns a search result into a
 * LoadingViewState. setSearchResult copies that state's main message, an optional "others" message
 * and up to three agent names, each with its own visibility, into the views.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.searchresults.JourneySearchResult;

public class JourneyResultsLoadingView extends LinearLayout {

    private JourneyUpdateBuilder messageBuilder;

    private TextView optionOneText;
    private TextView optionTwoText;
    private TextView optionThreeText;
    private TextView updatingText;
    private TextView updateOthersText;

    public JourneyResultsLoadingView(Context context) {
        this(context, null);
    }

    public JourneyResultsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Like the other constructors, it ends in init, so every construction path inflates the
     * content and creates the builder.
     */
    public JourneyResultsLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(
                        R.layout.view_journey_results_loading, null, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );

        final JourneyResultsLoadingView loadingView = this;
        // The builder gets text through this function, which maps a string resource id to its text
        // using this view's context.
        messageBuilder = new JourneyUpdateBuilder(new Func1() {
            @Override
            public final Object call(Object o) {
                // The argument must be an Integer; any other type fails the cast with a
                // ClassCastException.
                Integer textId = (Integer) o;
                return loadingView.getContext().getString(textId.intValue());
            }
        });

        optionOneText = (TextView) findViewById(R.id.journey_updating_option_1);
        optionTwoText = (TextView) findViewById(R.id.journey_updating_option_2);
        optionThreeText = (TextView) findViewById(R.id.journey_updating_option_3);
        updatingText = (TextView) findViewById(R.id.journey_updating);
        updateOthersText = (TextView) findViewById(R.id.journey_update_others);
    }

    public final void setSearchResult(JourneySearchResult searchResult) {

        // Every text and visibility below comes from this one state object.
        final LoadingViewState state = messageBuilder.buildUpdate(searchResult);

        updatingText.setText(state.message);
        // The main updating message is always made visible, while the other views take their
        // visibility from the state.
        updatingText.setVisibility(View.VISIBLE);

        updateOthersText.setText(state.othersMessage);
        updateOthersText.setVisibility(state.othersVisibility);

        optionOneText.setText(state.agent1Name);
        optionOneText.setVisibility(state.agent1Visibility);


        optionTwoText.setText(state.agent2Name);
        optionTwoText.setVisibility(state.agent2Visibility);

        optionThreeText.setText(state.agent3Name);
        optionThreeText.setVisibility(state.agent3Visibility);

    }



}
