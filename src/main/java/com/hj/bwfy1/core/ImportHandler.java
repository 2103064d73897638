/*
 * Applies import progress on the handler's thread. Message 0 shows the seek bar panel at 0 and
 * hides the buttons, and 1 sets progress to arg1. Message 2 hides the panel, reloads the reader
 * view and refreshes every shelf cover.
 */
package com.hj.bwfy1.core;

import android.os.Handler;
import android.os.Message;

import com.hj.bwfy1.view.BookView;

final class ImportHandler extends Handler {
	final ImportController controller;

	ImportHandler(ImportController importController) {
		super();
		controller = importController;
	}

	public final void handleMessage(Message message) {
		// Other what values are ignored.
		switch (message.what) {
		case 0:
			BookView.showView(controller.readerView.getSeekBarPanel());

			controller.progressBar.setProgress(0);

			controller.readerView.hideButtons();

			break;

		case 1:
			controller.progressBar.setProgress(message.arg1);

			break;

		case 2:
			BookView.hideView(controller.readerView.getSeekBarPanel());

			// A failed reload is only printed, so the bar still resets and the covers still
			// refresh.
			try {
				controller.readerView.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}

			controller.readerView.getProgressBar().setProgress(0);

			controller.readerView.getShelf().refreshAllCovers();
			break;

		}

	}
}
