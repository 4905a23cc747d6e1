package net.brasaro.android.ui;

import java.util.LinkedList;
import java.util.List;

/**
 * Sorts a list of OptionSet items, into the following order:
 * 1) Header (Secondary) for checked items, if there are any
 * 2) Checked items
 * 3) Header (Tertiary) for unchecked items, if there are any
 * 4) Unchecked items
 */
public final class SectionArranger {

    /**
     * Both groups keep their input order. Example: [a checked, b, c checked] gives [SECONDARY, a,
     * c, TERTIARY, b]. Empty input returns an empty list.
     */
    public static List<OptionSet> arrange(final List<OptionSet> optionSets) {

        List<OptionSet> sorted = new LinkedList<OptionSet>();
        List<OptionSet> unchecked = new LinkedList<OptionSet>();

        for (OptionSet option : optionSets) {
            if (option.checked) {
                sorted.add(option);
            } else {
                unchecked.add(option);
            }
        }

        sorted.addAll(unchecked);

        // TERTIARY goes before the first unchecked item. This runs before SECONDARY is prepended,
        // so the loop only sees real items.
        for (int i = 0; i < sorted.size(); i++) {
            if (!sorted.get(i).checked) {
                sorted.add(i, OptionSet.TERTIARY);
                break;
            }
        }

        // Checked items come first, so this holds whenever at least one item is checked.
        if (!sorted.isEmpty() && sorted.get(0).checked) {
            sorted.add(0, OptionSet.SECONDARY);
        }

        return sorted;
    }
}
