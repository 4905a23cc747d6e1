package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a wheel shows: a count of items, a view for each item and for the empty slots, and
 * observers told when the items change.
 */
public interface ViewSource {
    int getCount();

    View getView(int index, View convertView, ViewGroup parent);

    /** The view for an empty slot. */
    View getItemView(View convertView, ViewGroup parent);

    View getView(View convertView, ViewGroup parent);

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
