/*
 * Holds one color and one solid rectangle swatch for each timeline item state, plus a separate
 * swatch for the empty part of a cell. Colors come from resources, except the unavailable one,
 * which is parsed from a literal. TimelineItem sets bounds on these swatches and draws them. Each
 * getter returns the same instance every time, so the bounds one caller sets are the bounds the
 * next caller sees.
 */
package net.brasaro.android.ui.timeline;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.ui.timeline.TimelineItem.State;

final class StateDrawables {
	private final Map<State, Drawable> stateDrawables = new HashMap<State, Drawable>();
	private final Map<State, Integer> stateColors = new HashMap<State, Integer>();
	private final Drawable emptyDrawable;
	
	public StateDrawables(Resources resources) {
		setStateColor(State.AVAILABLE, resources.getColor(R.color.palette_layout_cyan));
		setStateColor(State.SELECTED, resources.getColor(R.color.palette_bright_green));
		setStateColor(State.UNAVAILABLE, Color.parseColor("#c9f4f6"));
		emptyDrawable = createSwatch(resources.getColor(R.color.palette_layout_white));
	}
	
	public Drawable getEmptyDrawable() {
		return emptyDrawable;
	}
	
	public Drawable getDrawable(State state) {
		return stateDrawables.get(state);
	}

	public int getColor(State state) {
		// Unboxes the stored color. The constructor gives a color to each of the three State
		// values.
		return stateColors.get(state);
	}
	
	private void setStateColor(State state, int color) {
		stateColors.put(state, color);
		stateDrawables.put(state, createSwatch(color));
	}

	private static ShapeDrawable createSwatch(int color) {
		final ShapeDrawable result = new ShapeDrawable(new RectShape());
		result.getPaint().setColor(color);
		return result;
	}
	
}
