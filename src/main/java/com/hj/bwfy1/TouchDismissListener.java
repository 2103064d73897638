/*
 * Touch listener on the about page that restores the activity's previousView and clears
 * aboutVisible. It returns false, so the touch is not consumed.
 */
package com.hj.bwfy1;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements View.OnTouchListener {
	final Library library;

	TouchDismissListener(Library library) {
		this.library = library;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		library.setContentView(library.previousView);
		library.aboutVisible = false;
		return false;
	}
}
