/*
 * Pairs a row's text with its view type; neither is changed after construction, and
 * SectionListAdapter uses the type to choose a header or cell view.
 */
package net.brasaro.android.ui.SectionList;

public final class SectionListItem {

    public enum ViewType {
        SectionHeader(0),
        ListCell(1);

        /**
         * Used directly as the adapter's view type.
         */
        final int index;

        private ViewType(int value) {
            this.index = value;
        }
    }

    private String text;
    private ViewType viewType;

    public SectionListItem(String text, ViewType viewType) {
        this.text = text;
        this.viewType = viewType;
    }

    public final String getText() {
        return text;
    }

    public final ViewType getViewType() {
        return viewType;
    }
}
