/*
 * Shows a clear icon in the right compound drawable slot whenever the text holds a non-whitespace
 * character, and empties the field when that icon is tapped. Both constructors run the same three
 * steps: build the icon, attach a touch listener and a text watcher, then sync the icon with any
 * text the superclass constructor already set. From then on the text watcher keeps the icon in
 * sync, and an optional listener is told each time a tap on the icon clears the text.
 */
package com.solvito.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

	protected Drawable clearDrawable;
	private OnClickListener clickListener;
	private TextWatcher textWatcher;

	public ClearableEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setupClearIcon();
		setupListeners();
		updateClearIcon();
	}

	public ClearableEditText(Context context) {
		super(context);
		setupClearIcon();
		setupListeners();
		updateClearIcon();
	}

	private void setupClearIcon() {
		clearDrawable = createClearDrawable();
		// Bounds are set here because setCompoundDrawables draws a drawable at its own bounds and
		// does not size it.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
	}

	protected Drawable createClearDrawable() {
		// This is called from the constructor, so an override runs before the subclass's own field
		// initializers.
		return getResources().getDrawable(android.R.drawable.ic_notification_clear_all);
	}


	private void setupListeners() {
		final ClearableEditText editText = this;
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((editText.getCompoundDrawables()[2] != null))
				{
					final float x = event.getX();
					final int action = event.getAction();
					if (action == MotionEvent.ACTION_UP) {
						// The hit area is the icon's intrinsic width to the left of the right
						// padding. For example, a width of 400, a right padding of 10 and a 32 px
						// icon give a leftBound of 358, so only taps with x above 358 clear the
						// text.
						final int rightBound = editText.getWidth() - editText.getPaddingRight();
						final int leftBound = rightBound - editText.clearDrawable.getIntrinsicWidth();

						if (x > leftBound) {
							editText.setText("");
							editText.updateClearIcon();
							if (editText.clickListener != null) {
								// The listener receives a newly created View, not this widget.
								editText.clickListener.onClick(new View(editText.getContext()));
							}
						}
					}
				}

				// Returning false lets EditText still handle the touch, for example for focus and
				// cursor placement.
				return false;
			}
		});

		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editText.updateClearIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		this.addTextChangedListener(textWatcher);
	}

	final void updateClearIcon() {
		final Drawable[] drawables = getCompoundDrawables();
		final boolean hasClear = drawables[2] != null;

		CharSequence text = ClearableEditText.this.getText();
		// Text made only of whitespace counts as empty, so it hides the icon.
		final boolean empty = (text == null) || (text.length() == 0) || (text.toString().trim().length() == 0);
		final boolean visible = !empty;

		// The drawables are replaced only when visibility changes, and the other three slots are
		// kept as they are.
		if (hasClear != visible) {
			setCompoundDrawables(drawables[0],
					drawables[1],
					visible ? clearDrawable : null,
					drawables[3]);
		}
	}

	public void setClearTextListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
