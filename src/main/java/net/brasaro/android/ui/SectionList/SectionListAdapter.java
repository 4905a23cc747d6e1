/*
 * Shows a list of SectionListItem entries as header rows and cell rows, with a tick on at most one
 * cell. getView makes a view of the right kind when none is recycled, then binds the text, and for
 * cells the tick, from the item at that position. select moves the tick and triggers a redraw.
 */
package net.brasaro.android.ui.SectionList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public final class SectionListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept as passed in; addItem appends to this same list.
     */
    private final List<SectionListItem> items;

    /**
     * Starts at 1, so before any select the row at position 1 is ticked, e.g. the first cell under
     * a header at position 0.
     */
    private int selectedPosition = 1;

    public SectionListAdapter(Context context, List<SectionListItem> items) {
        this.context = context;
        this.items = items;
    }

    public final void addItem(SectionListItem item) {
        items.add(item);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The enum index, 0 for headers and 1 for cells, must stay below getViewTypeCount's 2 so
        // ListView only recycles a view into a row of the same kind.
        return items.get(position).getViewType().index;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final String getItem(int position) {
        return items.get(position).getText();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View item = convertView;

        // A new view is bound here and again below; a recycled view is bound only below.
        if (item == null) {
            SectionListItem listItem = items.get(position);
            if (listItem.getViewType() == SectionListItem.ViewType.SectionHeader) {
                SectionListHeaderView headerView = new SectionListHeaderView(this.context);
                item = headerView;
                bindHeaderView(listItem, headerView);
            } else {
                SectionListCellView cellView = new SectionListCellView(this.context);
                item = cellView;
                bindCellView(listItem, cellView, position);
            }
        }

        if (getItemViewType(position) == SectionListItem.ViewType.SectionHeader.index) {
            bindHeaderView(items.get(position), (SectionListHeaderView) item);
        }
        else {
            bindCellView(items.get(position), (SectionListCellView) item, position);
        }

        return item;
    }

    private void bindCellView(SectionListItem listItem, SectionListCellView cellView, int position) {
        cellView.setText(listItem.getText());
        cellView.setTicked(selectedPosition == position);
    }

    private static void bindHeaderView(SectionListItem listItem, SectionListHeaderView headerView) {
        headerView.setText(listItem.getText());
    }

    public final void select(int selectedPosition) {
        final SectionListItem listItem = items.get(selectedPosition);
        // A header position leaves the tick where it was.
        if (listItem.getViewType() == SectionListItem.ViewType.ListCell) {
            this.selectedPosition = items.indexOf(listItem);
            super.notifyDataSetChanged();
        }
    }
}
