/*
 * Inflates the collapsed-spinner row for one agent, putting the OptionSet's subtitle in the name
 * text and loading the logo from the URL held in its label.
 */
package net.brasaro.android.activity.journey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.android.ui.CachedImageView;

import net.brasaro.android.R;
import net.brasaro.android.ui.OptionSet;

public final class BookingAgentViewFactory {

    private final Context context;

    public BookingAgentViewFactory(Context context) {
        this.context = context;
    }

    public final View createAgentView(OptionSet agent) {
        LayoutInflater vi = LayoutInflater.from(context);
        // A new row is inflated on every call; no view is reused.
        View view = vi.inflate(R.layout.journey_results_booking_agent_spinner_closed, null);
        TextView singleAgentName = (TextView) view.findViewById(R.id.single_agent_name);
        CachedImageView logoImageView = (CachedImageView) view.findViewById(R.id.booking_agent_logo);

        singleAgentName.setText(agent.subtitle);
        logoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoImageView.setRemoteUrl(agent.label);
        // The OptionSet rides along as the tag, so code holding only the row can recover its
        // agent.
        view.setTag(agent);
        return view;
    }

}
