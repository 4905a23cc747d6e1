package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.model.SearchCriteria;
import net.brasaro.android.ui.SearchParametersCell;

/**
 * Rows of saved searches. Subclasses say which search an item shows, under either name:
 * getCriteria or getItemAt (each defaults to the other, so one must be overridden). At most one row
 * is hidden, the one being dragged: it keeps its place but is not drawn.
 */
public abstract class SearchListAdapter extends BaseAdapter {
    private final SearchParametersCell.OnCellActionListener cellListener;
    private List<Object> items = new ArrayList<Object>();
    private int hiddenPosition = -1;

    public SearchListAdapter(SearchParametersCell.OnCellActionListener cellListener) {
        this.cellListener = cellListener;
    }

    public SearchCriteria getCriteria(int position) {
        return getItemAt(position);
    }

    public SearchCriteria getItemAt(int position) {
        return getCriteria(position);
    }

    public void setItems(List<?> items) {
        this.items = new ArrayList<Object>(items);
        notifyDataSetChanged();
    }

    /**
     * As the reorder screen calls it, the flag says whether the row shows: false hides it while it is
     * dragged (on drag start and at each row it moves to), true shows it again once it is dropped.
     */
    public void setItemHidden(int position, boolean shown) {
        hiddenPosition = shown ? -1 : position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchParametersCell cell = convertView instanceof SearchParametersCell ? (SearchParametersCell) convertView
                : new SearchParametersCell(parent.getContext());
        cell.setSearchCellListener(cellListener);
        // The tag binds the row (see SearchParametersCell.setTag).
        cell.setTag(getCriteria(position));
        cell.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }
}
