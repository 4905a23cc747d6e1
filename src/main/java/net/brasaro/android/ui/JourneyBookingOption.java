/*
 * One booking option row: bind copies resource ids and text from an OptionSet into the inflated
 * views and toggles the phone, browser, price and facilitated-booking parts by the set's flags.
 * Phone, browser and price parts use INVISIBLE, so they keep their space, while the
 * facilitated-booking block uses GONE and collapses.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brasaro.android.R;

public class JourneyBookingOption extends RelativeLayout {
    private TextView browserText;
    private TextView phoneText;
    private TextView agentText;
    private TextView priceText;
    private TextView priceTitleText;
    private ImageView browserIcon;
    private ImageView phoneIcon;

    public JourneyBookingOption(Context context) {
        this(context, null);
    }

    public JourneyBookingOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.journey_results_booking_agent_spinner_open, this, true);

        browserText = (TextView) findViewById(R.id.browser_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        agentText = (TextView) findViewById(R.id.booking_option_agent);
        priceText = (TextView) findViewById(R.id.booking_option_price);
        priceTitleText = (TextView) findViewById(R.id.price_title);

        browserIcon = (ImageView) findViewById(R.id.browser_icon);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
    }

    public final void bind(OptionSet optionSet) {
        // The OptionSet fields are used as they stand: gravity supplies the browser icon's
        // drawable id, iconRes the browser text, and colorRes the price title text.
        browserIcon.setImageResource(optionSet.gravity);
        browserText.setText(optionSet.iconRes);
        agentText.setText(optionSet.subtitle);

        // focusable shows the phone text and icon as a pair, and clickable does the same for the
        // browser pair; hidden parts stay INVISIBLE so the row does not shift.
        phoneText.setVisibility(optionSet.focusable ? View.VISIBLE : View.INVISIBLE);
        phoneIcon.setVisibility(optionSet.focusable ? View.VISIBLE : View.INVISIBLE);
        browserIcon.setVisibility(optionSet.clickable ? View.VISIBLE : View.INVISIBLE);
        browserText.setVisibility(optionSet.clickable ? View.VISIBLE : View.INVISIBLE);

        // enabled governs both the price and its title, so the two are shown or hidden together.
        priceText.setVisibility(optionSet.enabled ? View.VISIBLE : View.INVISIBLE);
        priceText.setText(optionSet.title);
        priceTitleText.setText(optionSet.colorRes);
        priceTitleText.setVisibility(optionSet.enabled ? View.VISIBLE : View.INVISIBLE);

        // Looked up on every bind rather than held in a field; GONE removes the block's space when
        // it is not expanded.
        findViewById(R.id.facilitated_booking).setVisibility(optionSet.expanded ? View.VISIBLE : View.GONE);
    }
}
