/*
 * Keeps one view enabled only while every registered EditText holds text. Each added field gets a
 * TextWatcher that re-checks the group after every edit, and updateEnabled scans all registered
 * fields to set the initial or current state.
 */
package net.brasaro.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Takes a group of edit texts, and enables the specified view if all are
 * filled in.
 *
 */
public final class EditTextGroupEnabler
{
    private final View view;
    /**
     * Has one entry per addField call, keyed by that call's watcher, so adding the same field
     * twice registers it twice.
     */
    private final Map<TextWatcher, EditText> watchers = new HashMap<TextWatcher, EditText>();

    public EditTextGroupEnabler(View view)
    {
        this.view = view;
    }

    private void setEnabledState(boolean enabled)
    {
        view.setEnabled(enabled);
    }

    public final EditTextGroupEnabler addField(EditText field)
    {
        TextWatcher textWatcher = new TextWatcher()
        {
            public final void beforeTextChanged(CharSequence charSequence, int i, int start, int count)
            {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int start, int count)
            {
            }

            public final void afterTextChanged(Editable editable)
            {
                // Emptying any field disables the view at once without scanning the others.
                if (editable.length() == 0)
                {
                    setEnabledState(false);
                }
                else
                {
                    updateEnabled();
                }
            }
        };
        // The watcher fires only on later edits, so callers run updateEnabled after adding fields
        // to set the initial state.
        field.addTextChangedListener(textWatcher);
        watchers.put(textWatcher, field);
        return this;
    }

    /**
     * Stops at the first empty or null text. With no fields registered the loop never runs, so the
     * view is enabled.
     */
    public final EditTextGroupEnabler updateEnabled()
    {
        boolean allWatchersReady = true;
        Iterator<TextWatcher> iterator = watchers.keySet().iterator();
        while (iterator.hasNext())
        {
            TextWatcher watcher = iterator.next();
            Editable editable = watchers.get(watcher).getText();
            if (editable == null || editable.length() == 0)
            {
                allWatchersReady = false;
                break;
            }
        }

        setEnabledState(allWatchersReady);
        return this;
    }
}
