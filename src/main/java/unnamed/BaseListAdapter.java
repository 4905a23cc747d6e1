package unnamed;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a replaceable list of items; subclasses supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private List<T> items = new ArrayList<T>();

    /**
     * Shows a copy of the given items and refreshes the list.
     */
    public void setItems(List<T> items) {
        this.items = new ArrayList<T>(items);
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
