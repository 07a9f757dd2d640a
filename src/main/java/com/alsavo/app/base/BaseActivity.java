package com.alsavo.app.base;

import android.view.MotionEvent;

import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * Base of the app module's screens: a left-to-right swipe goes back.
 */
public class BaseActivity extends DDBaseActivity {
	private float mDownX;
	private float mDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch's start point, which ACTION_UP measures the swipe from.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A swipe is a third of the screen to the right, more across than down.
			if (dx > DDScreenUtils.WIDTH / 3 && Math.abs(ev.getY() - mDownY) < dx / 2) {
				left2Right();
			}
		}
		// The swipe check only watches; the event still reaches the views.
		return super.dispatchTouchEvent(ev);
	}

	protected void left2Right() {
		finish();
	}
}
