package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brasaro.android.api.model.SearchCriteria;
import net.brasaro.android.ui.SearchParametersCell;

/**
 * Rows of saved searches. Subclasses say which search an item shows, under either name:
 * getCriteria or getItemAt (each defaults to the other, so one must be overridden). A hidden row
 * keeps its place but is not drawn, as while it is being dragged.
 */
public abstract class SearchListAdapter extends BaseAdapter {
    private final SearchParametersCell.OnCellActionListener cellListener;
    private List<Object> items = new ArrayList<Object>();
    private final Set<Integer> hiddenPositions = new HashSet<Integer>();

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
        hiddenPositions.clear();
        notifyDataSetChanged();
    }

    public void setItemHidden(int position, boolean hidden) {
        if (hidden) {
            hiddenPositions.add(position);
        } else {
            hiddenPositions.remove(position);
        }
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
        cell.setVisibility(hiddenPositions.contains(position) ? View.INVISIBLE : View.VISIBLE);
        return cell;
    }
}
