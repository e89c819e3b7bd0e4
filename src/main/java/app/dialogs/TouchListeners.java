package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListeners implements View.OnTouchListener {
	public static final TouchListeners INSTANCE = new TouchListeners();
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
			v.requestFocus();
		}
		return false;
	}
}
