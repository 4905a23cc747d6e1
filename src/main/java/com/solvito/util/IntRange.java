package com.solvito.util;

/**
 * A range of integers, with a starting point and count.
 */
public final class IntRange {

	private int start;

	private int length;

	/**
	 * Creates a new range with the provided bounds.
	 * 
	 * @param start
	 *            is the start of the range, counting from 0.
	 * @param length
	 *            is the number of integers in the range.
	 */
	public IntRange(final int start, final int length) {
		this.start = start;
		this.length = length;
	}

	/**
	 * @return the start of the range.
	 */
	public final int getStart() {
		return start;
	}

	/**
	 * @return the length of the range.
	 */
	public final int getLength() {
		return length;
	}

	/**
	 * Determines whether the given tests falls within this range, inclusive of the start and
	 * exclusive of the end.
	 * 
	 * @param test
	 *            the number to test.
	 * @return true if the test falls within this range, else false.
	 */
	public final boolean contains(final int test) {
		// Half-open: IntRange(3, 2) contains 3 and 4 but not 5. A zero or negative length contains
		// nothing.
		return test >= start && test < start + length;
	}
}
