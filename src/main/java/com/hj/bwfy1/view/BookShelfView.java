/*
 * Lays book parts out as a shelf of covers and tracks which cover has its buttons open. The
 * constructor wraps each BookPart in a BookView. layoutPages must run next: it inits each
 * BookView, links it to this shelf and places up to six covers in two rows of three. A long press
 * on a cover, or a tap on an unready or downloading one, goes to onItemSelected, and
 * clearSelection resets the selection.
 */
package com.hj.bwfy1.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.model.BookPart;

import java.util.LinkedList;

public final class BookShelfView extends FrameLayout implements
		View.OnLongClickListener
{

	private BookView[] bookViews;
	private RelativeLayout[] layouts;
	private RelativeLayout.LayoutParams[] params;
	private boolean expanded = false;
	/**
	 * Index of the selected cover, or -1 when none is selected; it matches the tag set on each
	 * cover view.
	 */
	private int current = -1;

	private int length;

	private Library activity;

	/**
	 * Creates a book view for each part in the list.
	 */
	public BookShelfView(Library activity, LinkedList books)
	{
		super(activity, null);

		this.activity = activity;

		this.length = books.size();

		bookViews = new BookView[length];

		for (int c = 0; c < length; c++)
		{
			bookViews[c] = new BookView(activity,(BookPart) books.get(c));
		}
	}

	public final void layoutPages()
	{
		layouts = new RelativeLayout[length];

		params = new RelativeLayout.LayoutParams[length];

		// First, put layouts (cover=>panel)
		for (int c = 0; c < length; c++)
		{
			bookViews[c].init();

			params[c] = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			bookViews[c].setShelf(BookShelfView.this);
			// onItemSelected reads this index tag to find the BookView.
			bookViews[c].getCoverView().setTag(c);
			bookViews[c].getCoverView().setOnLongClickListener(BookShelfView.this);
			bookViews[c].getRootView().setId(c);
			layouts[c] = new RelativeLayout(activity);
		}

		// With fewer than six books, the first missing index throws
		// ArrayIndexOutOfBoundsException, which is caught here and ends placement; books past the
		// sixth are never placed.
		try
		{
			for (int line = 0; line < 2; line++)
			{
				// On a 480x800 screen the columns start at 36, 188 and 204 px, row 0 sits 88 px
				// down and row 1 sits 320 px down.
				params[(line * 3) + 0].leftMargin = AppConfig.screenWidth * 3 / 40;
				params[(line * 3) + 0].topMargin = (AppConfig.screenHeight * line * 2 / 5)
						+ ((1 - line) * AppConfig.screenHeight / 9);

				bookViews[(line * 3) + 0].setCoverLayout(true);
				layouts[(line * 3) + 0].addView(bookViews[(line * 3) + 0]
						.getRootView(), params[(line * 3) + 0]);

				this.addView(layouts[(line * 3) + 0]);

				params[(line * 3) + 1].leftMargin = AppConfig.screenWidth * 37 / 94;
				params[(line * 3) + 1].topMargin = (AppConfig.screenHeight * line * 2 / 5)
						+ ((1 - line) * AppConfig.screenHeight / 9);

				bookViews[(line * 3) + 1].setCoverLayout(true);
				layouts[(line * 3) + 1].addView(bookViews[(line * 3) + 1]
						.getRootView(), params[(line * 3) + 1]);

				this.addView(layouts[(line * 3) + 1]);

				params[(line * 3) + 2].leftMargin = AppConfig.screenWidth * 17 / 40;
				params[(line * 3) + 2].topMargin = (AppConfig.screenHeight * line * 2 / 5)
						+ ((1 - line) * AppConfig.screenHeight / 9);
				// The third column passes false, so setCoverLayout also shifts its cover right by
				// two sevenths of the screen width.
				bookViews[(line * 3) + 2].setCoverLayout(false);
				layouts[(line * 3) + 2].addView(bookViews[(line * 3) + 2]
						.getRootView(), params[(line * 3) + 2]);

				this.addView(layouts[(line * 3) + 2]);
			}
		}
		catch (IndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Tapping the selected cover again toggles its buttons: a second tap hides them and sets
	 * expanded, and a third shows them and clears it. Picking another cover always shows its
	 * buttons and clears expanded.
	 */
	public final void onItemSelected(View v)
	{
		// Hide the previous item's buttons and toggle those of the selected item
		int i = (Integer) v.getTag();

		if (current >= 0)
		{
			bookViews[current].hideButtons();
		}

		if ((current >= 0 && i == current) && (expanded == true))
		{
			bookViews[i].showStateButtons();
		}
		else if (i != current)
		{
			bookViews[i].showStateButtons();
		}

		if (current >= 0 && i != current) expanded = false;

		if (current >= 0 && i == current) expanded = !expanded;

		current = i;

	}

	public final void showAllCovers()
	{
		for (int c = 0; c < length; c++)
		{
			bookViews[c].buildCover();
		}
	}

	public final void refreshAllCovers()
	{
		for (int c = 0; c < length; c++)
		{
			bookViews[c].refreshCover();
		}
	}

	public final void clearSelection()
	{
		if (current >= 0)
			bookViews[current].hideButtons();
		current = -1;
		expanded = false;
	}

	/**
	 * Every book is asked; true means at least one of them had a downloader.
	 */
	public final boolean cancelAllDownloads()
	{
		boolean changed = false;
		for (int c = 0; c < length; c++)
		{
			// Attempt to cancel download
			if (bookViews[c].stopDownload()) changed = true;
		}
		return changed;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		onItemSelected(v);
		return true;
	}
}
