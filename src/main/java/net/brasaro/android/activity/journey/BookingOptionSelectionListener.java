/*
 * Turns a spinner pick into a booking-option change: the picked row's OptionSet tag supplies a
 * count, which JourneyResultActivity.selectOption uses as the option index.
 */
package net.brasaro.android.activity.journey;

import android.view.View;
import android.widget.AdapterView;

import net.brasaro.android.ui.OptionSet;

final class BookingOptionSelectionListener implements AdapterView.OnItemSelectedListener {
    private JourneyResultActivity activity;

    BookingOptionSelectionListener(JourneyResultActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A missing row view or a missing OptionSet tag leaves the current selection as it is.
        if (view != null) {
            OptionSet opts = (OptionSet) view.getTag();
            if (opts != null) {
                JourneyResultActivity.selectOption(activity, opts.count);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}

}
