package com.solvito.util;

import java.util.List;

/**
 * Some useful methods for Lists.
 * 
 */
public final class ListUtils {

	/**
	 * Pads the supplied list to the required size, adding nulls as necessary.
	 * 
	 * @param list
	 *            is the input list.
	 * @param size
	 *            is the required size for the list.
	 */
	public static void padTo(final List<?> list, final int size) {
		int current = list.size();
		// Only appends nulls. A list already at or above size is never shortened.
		while (current < size) {
			list.add(null);
			++current;
		}
	}

}
