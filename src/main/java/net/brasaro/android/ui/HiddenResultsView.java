/*
 * A LinearLayout that shows how many search results are hidden, by filling a format string
 * resource with the count.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brasaro.android.R;

public class HiddenResultsView extends LinearLayout {
    private final TextView countView;
    private final String titleFormat;

    public HiddenResultsView(Context context) {
        super(context);

        // Both constructors inflate into this view, force vertical orientation and read the title
        // format once.
        LayoutInflater.from(context).inflate(R.layout.search_hidden_results, this, true);
        setOrientation(VERTICAL);

        countView = (TextView) findViewById(R.id.hidden_results_count);
        titleFormat = context.getString(R.string.searchresults_hidden_title);
    }

    public HiddenResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.search_hidden_results, this, true);
        setOrientation(VERTICAL);

        countView = (TextView) findViewById(R.id.hidden_results_count);
        titleFormat = context.getString(R.string.searchresults_hidden_title);
    }

    public void setHiddenResultsCount(int countHidden) {
        // The resource format must take an int argument. For example, a count of 3 is placed
        // wherever the format's integer specifier sits.
        countView.setText(String.format(titleFormat, countHidden));
    }
}
