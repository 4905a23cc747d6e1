/*
 * Settings list row with a title and a truncatable description, filled by bind, which also makes
 * the whole row clickable with the given listener.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.TruncatableTextView;

import net.brasaro.android.R;

public class SettingsRowView extends LinearLayout {
    private TextView titleText;
    private TruncatableTextView descriptionText;

    public SettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row layout is inflated without a parent and added as a single child with full width
        // and wrapped height, so any layout params on its root are replaced by these.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.settings_list_row, null), new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleText = (TextView)findViewById(R.id.settings_title);
        descriptionText = (TruncatableTextView)findViewById(R.id.settings_description);
    }

    public final void bind(String title, String description, View.OnClickListener onSettingSelected) {
        titleText.setText(title);
        descriptionText.setTruncatableText(description);
        setOnClickListener(onSettingSelected);
    }
}
