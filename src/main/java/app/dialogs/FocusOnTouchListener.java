/*
 * Focuses a view when a touch press or release lands on it while it lacks focus.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

public final class FocusOnTouchListener implements View.OnTouchListener {
	public static final FocusOnTouchListener INSTANCE = new FocusOnTouchListener();
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
			v.requestFocus();
		}
		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}
}
