/*
 * Page-change listener that initView installs on the workspace; selecting a page triggers no
 * action.
 */
package com.hj.bwfy1;

import com.hj.bwfy1.view.SelectionListener;

final class LibraryPageListener implements SelectionListener {
	final Library library;

	LibraryPageListener(Library library) {
		this.library = library;
	}

	@Override
	public final void onSelected(int index) {
	}
}
