/*
 * Keeps a lazily created list of data-set observers and tells each of them about a change when a
 * subclass calls notifyChanged; getView returns null unless overridden.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableAdapter implements ViewSource {

    @Override
    public View getView(View view, ViewGroup viewGroup) {
        return null;
    }

    private List<DataSetObserver> observers;

    private boolean enabled;

    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void registerObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        // The list is not deduplicated, so an observer registered twice hears each change twice;
        // remove drops only one occurrence.
        observers.add(observer);
    }

    @Override
    public final void unregisterObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

	protected final void notifyChanged() {
		if (observers != null) {
			// This loop uses the list's fail-fast iterator, so an observer must not register or
			// unregister during onChanged.
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}
}
