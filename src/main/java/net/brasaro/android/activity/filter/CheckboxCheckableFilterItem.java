/*
 * Base row for the filter lists. Each constructor calls initViews, which inflates the subclass's
 * layout into this view and requires a CheckBox with id checked_resource. Checked state and change
 * listeners are forwarded to that checkbox. initViews runs from the superclass constructor, so it
 * runs before a subclass's field initializers. Fields a subclass sets there must therefore not
 * have initializers, or those initializers would overwrite them.
 */
package net.brasaro.android.activity.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.solvito.android.ui.checkablelist.Checkable;

import net.brasaro.android.R;

public abstract class CheckboxCheckableFilterItem extends LinearLayout implements Checkable {

    private CheckBox checkBox;

    public CheckboxCheckableFilterItem(final Context context) {
        this(context, null);
    }

    public CheckboxCheckableFilterItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CheckboxCheckableFilterItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called during construction, so it must not depend on subclass instance state.
     */
    abstract int getLayoutResource();

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutResource(), this, true);
        // Every row layout must contain this id. Without it, construction fails with an exception.
        checkBox = (CheckBox) findViewById(R.id.checked_resource);
        if (checkBox == null) {
            throw new IllegalStateException("No resourceId: checked_resource. "
                    + "Please add this to the layout file you want to inflate");
        }
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener changeListener) {
        // Passing null removes the listener, which the airline adapter does before rebinding a
        // recycled row.
        checkBox.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }


}
