package net.brasaro.android.activity;

/**
 * One row of the sort dialog: the filter's sort type and the row's label.
 */
final class SortOption {
    final int sortType;
    final String label;

    SortOption(int sortType, String label) {
        this.sortType = sortType;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
