/*
 * Adds a clear-text mark to an EditText. A text watcher and focus changes keep the right compound
 * drawable in step with the field's state, and a touch release over that drawable empties the
 * field.
 */
package com.jalridor.hmsh.bodyinfo;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field with a delete mark at its right end while it holds text; touching the mark clears
 * the field.
 */
public class EditTextWithDel extends EditText {

	private Drawable deleteMark;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		deleteMark = context.getResources().getDrawable(android.R.drawable.ic_delete);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the mark appears with the first character and
				// disappears when the field is emptied.
				showDeleteMark();
			}
		});
		showDeleteMark();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showDeleteMark();
	}

	private void showDeleteMark() {
		Drawable[] drawables = getCompoundDrawables();
		// The mark shows only when the field has both text and focus. The left, top and bottom
		// drawables from the layout are passed back unchanged.
		Drawable right = length() > 0 && isFocused() ? deleteMark : null;
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release counts, and only while the mark is shown. The hit area is the mark's
		// width inside the right padding: a 300 px field with 10 px padding and a 48 px mark
		// clears for x above 242.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - deleteMark.getIntrinsicWidth()) {
			// Clearing fires the watcher, which then hides the mark, and returning true keeps the
			// release from reaching the normal text handling.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
