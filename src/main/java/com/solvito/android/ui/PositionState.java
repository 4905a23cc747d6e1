/*
 * Holds mutable start and end X and Y bounds plus padding; reset zeroes every field, including the
 * ends that start at 5.
 */
package com.solvito.android.ui;

public final class PositionState
{
	public int startX = 0;
	public int endX = 5;
	public int startY = 0;
	public int endY = 5;
	public int padding = 0;

	public void reset()
	{
		startX = endX = startY = endY = padding = 0;
	}
}
