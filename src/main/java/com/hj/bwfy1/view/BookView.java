/*
 * Builds and drives one book part on the shelf: its cover bitmap with the page range, its delete,
 * import and pause panels, and the download or import it starts. A BookState field picks which
 * panel showStateButtons reveals and what a cover tap does. That field is seeded from the part's
 * stat and then changed by clicks, downloads and reload. init must run before setCoverLayout,
 * refreshCover, showStateButtons and the click handlers, since they use the views it inflates;
 * BookShelfView calls it first in layoutPages.
 */
package com.hj.bwfy1.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.Toast;

import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.Animations;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.BitmapUtils;
import com.hj.bwfy1.core.BookDatabase;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.core.StateDrawableFactory;
import com.hj.bwfy1.download.DownloadWorker;
import com.hj.bwfy1.model.BookPart;
import com.hzj.beiwaifayu.R;

import java.io.File;

public final class BookView implements View.OnClickListener
{
	// Panels
	private RelativeLayout importPanel;
	private RelativeLayout pausePanel;
	private RelativeLayout deletePanel;
	private RelativeLayout seekBarPanel;

	// Cover view
	private ImageView coverView;

	// Progress bar
	private SeekBar progressBar;

	// Bitmaps
	private Bitmap coverBitmap;
	private Bitmap overlayBitmap;

	// Root view
	private View rootView;

	// Page range
	int firstPageIndex;
	/**
	 * Page numbers drawn on the cover, set only when the overlay is first built.
	 */
	int lastPageIndex;

	BookPart book;

	Library activity;
	/**
	 * Set by BookShelfView.layoutPages; cover taps and the delete, import and download clicks call
	 * back into it.
	 */
	private BookShelfView shelf;

	private BookState state;

	private FileBrowserView importer;
	/**
	 * Kept after stopDownload, so later calls still find it non-null.
	 */
	private DownloadWorker downloader;

	public BookView(Context context,BookPart book)
	{
		activity = (Library) context;
		this.book = book;
		// Stat 1 maps to ready and stat 0 maps to unready.
		if (book.getStat() == 1)
			state = BookState.ready;
		else if (book.getStat() == 0) state = BookState.unready;
	}

	/**
	 * Acts only on a visible view, so repeated calls or a null view do nothing, and the out
	 * animation never plays on a hidden panel.
	 */
	public static void hideView(View v)
	{
		if ((v!=null) && (v.getVisibility() == View.VISIBLE))
		{
			v.startAnimation(Animations.waveScaleOut);
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the in animation even when the view is already visible.
	 */
	public static void showView(View v)
	{
		v.setVisibility(View.VISIBLE);
		v.startAnimation(Animations.waveScale);
	}

	/**
	 * Inflates the book layout and sizes each panel and button from AppConfig's density factors;
	 * with density 1.5 a button is 72 * 1.5 = 108 px wide.
	 */
	public final void init()
	{
		rootView = View.inflate(activity,  R.layout.book, null);
		rootView.setBackgroundColor(Color.TRANSPARENT);

		importPanel = (RelativeLayout) rootView.findViewById(R.id.book_downimport);
		pausePanel = (RelativeLayout) rootView.findViewById(R.id.book_pauserl);
		deletePanel = (RelativeLayout) rootView.findViewById(R.id.book_deleterl);
		seekBarPanel = (RelativeLayout) rootView.findViewById(R.id.book_seekbarrl);
		LayoutParams p;
		p = (LayoutParams) pausePanel.getLayoutParams();
		// Widths scale by density (the screen width over 320) and heights by scaledDensity (the
		// screen height over 480).
		p.width = (int) (82 * AppConfig.density);
		p.height = (int) (36 * AppConfig.scaledDensity);
		pausePanel.setLayoutParams(p);
		p = (LayoutParams) deletePanel.getLayoutParams();
		p.height = (int) (36 * AppConfig.scaledDensity);
		p.width = (int) (82 * AppConfig.density);
		deletePanel.setLayoutParams(p);

		Button del = (Button) rootView.findViewById(R.id.book_delete);
		del.setBackgroundDrawable(StateDrawableFactory
				.createStateDrawable(activity, R.drawable.button_delete,
						R.drawable.button_delete2));

		p = (LayoutParams) del.getLayoutParams();
		p.width = (int) (72 * AppConfig.density);
		p.height = (int) (26 * AppConfig.scaledDensity);
		del.setLayoutParams(p);

		final Button imp = (Button) rootView.findViewById(R.id.book_import);
		imp.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(
				activity, R.drawable.import_begin, R.drawable.import_begin2));
		p = (LayoutParams) imp.getLayoutParams();
		p.width = (int) (72 * AppConfig.density);
		p.height = (int) (26 * AppConfig.scaledDensity);
		imp.setLayoutParams(p);

		Button dwn = (Button) rootView.findViewById(R.id.book_download);
		dwn.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(
				activity, R.drawable.download_ing, R.drawable.download_ing2));
		p = (LayoutParams) dwn.getLayoutParams();
		p.width = (int) (72 * AppConfig.density);
		p.height = (int) (26 * AppConfig.scaledDensity);
		p.setMargins((int) (5 * AppConfig.density), 0, (int) (5 * AppConfig.density), 0);
		dwn.setLayoutParams(p);

		Button pause = (Button) rootView.findViewById(R.id.book_pause);
		pause.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(
				activity, R.drawable.import_pause, R.drawable.import_pause2));
		p = (LayoutParams) pause.getLayoutParams();
		p.width = (int) (72 * AppConfig.density);
		p.height = (int) (26 * AppConfig.scaledDensity);
		pause.setLayoutParams(p);

		coverView = (ImageView) rootView.findViewById(R.id.book_book);
		progressBar = (SeekBar) rootView.findViewById(R.id.book_seekbar);
		// Built here but applied to the seek bar only at the end of this method.
		p = new LayoutParams((int) (70 * AppConfig.density),
				(int) (12 * AppConfig.scaledDensity));

		// The cover and all four buttons report clicks to this object's onClick, which switches on
		// the view id.
		coverView.setFocusable(true);
		coverView.setOnClickListener(this);
		del.setOnClickListener(this);
		imp.setOnClickListener(this);
		dwn.setOnClickListener(this);
		pause.setOnClickListener(this);

		// The seek bar only shows progress, so it takes neither focus nor clicks.
		progressBar.setFocusable(false);
		progressBar.setClickable(false);
		progressBar.setLayoutParams(p);
	}

	public final void setShelf(BookShelfView shelf)
	{
		this.shelf = shelf;
	}

	public final void setState(String state)
	{
		// valueOf needs the exact constant name, such as downloading, or it throws
		// IllegalArgumentException.
		this.state = BookState.valueOf(state);
	}

	/**
	 * With false, the cover gets a left margin of two sevenths of the screen width (137 px at
	 * 480), and the import panel is rebuilt below it, aligned to its right edge. With true, the
	 * import panel keeps its layout rules and only its size and top margin change.
	 */
	public final void setCoverLayout(boolean part)
	{
		if (part == false)
		{
			LayoutParams p1 = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			LayoutParams p2 = new LayoutParams(
					(int) (82 * AppConfig.density),
					(int) (35 * AppConfig.scaledDensity));
			p1.leftMargin = AppConfig.screenWidth * 2 / 7;
			p2.addRule(RelativeLayout.ALIGN_RIGHT, coverView.getId());
			p2.addRule(RelativeLayout.BELOW, coverView.getId());
			p2.topMargin = (int) (11 * AppConfig.density);

			importPanel.setLayoutParams(p2);
			coverView.setLayoutParams(p1);
		}
		else
		{
			LayoutParams rl = (LayoutParams) importPanel
					.getLayoutParams();
			rl.height = (int) (35 * AppConfig.scaledDensity);
			rl.width = (int) (82 * AppConfig.density);
			rl.topMargin = (int) (11 * AppConfig.density);

			importPanel.setLayoutParams(rl);
		}
	}

	public final void refreshCover()
	{
		coverView.setImageBitmap(coverBitmap);
	}

	public final void buildCover()
	{
		// The cover is 0.2125 by 0.3 of the screen width, so a 480 px screen gives a 102x144
		// bitmap.
		Bitmap cvr = Bitmap.createBitmap((int) (AppConfig.screenWidth * 0.2125f),
				(int) (AppConfig.screenWidth * 0.3f), Bitmap.Config.ARGB_4444);
		Canvas sc = new Canvas(cvr);

		Bitmap cvrImg;

		// Stat 1 picks the plain book image and any other stat the hover image. reload flips the
		// stat before calling here, so the background follows the new value.
		if (book.getStat() == 1)
		{
			cvrImg = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.book);
		}
		else
		{
			cvrImg = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.book_hover);
		}
		cvrImg = BitmapUtils.scaleBitmap(cvrImg, cvr
				.getWidth(), cvr.getHeight());

		sc.drawBitmap(cvrImg, 0, 0, new Paint());

		Paint pt = new Paint();

		/* create overlay bitmap */
		if (overlayBitmap == null)
		{
			// The overlay is drawn once and cached, so later rebuilds reuse the same page numbers.
			Paint textPaint = new Paint();
			int width = cvr.getWidth();
			int height = cvr.getHeight();
			overlayBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(overlayBitmap);
			width = width / 4;
			// Text starts a quarter of the cover width in, less 5 px: 20 px for a 102 px cover.
			int startWidth = width - 5;
			textPaint.setTextSize(15);
			textPaint.setARGB(250, 250, 250, 250);
			textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC));

			// Set range
			int p = book.getPart();
			// Each part covers three pages, so part 2 gives pages 4 to 6.
			firstPageIndex = (p-1) * 3 + 1;
			lastPageIndex = p * 3;

			// drawNumber's return value becomes the x of the dash, and the last number is drawn 10
			// px past it.
			startWidth = BitmapUtils.drawNumber(
					firstPageIndex, canvas, startWidth, height * 4 / 5);

			canvas.drawText(
					"-", startWidth, height * 7 / 8, textPaint);
			BitmapUtils.drawNumber(lastPageIndex, canvas,
					startWidth + 10, height * 4 / 5);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}

		sc.drawBitmap(overlayBitmap, 0, 0, pt);
		sc.save(Canvas.ALL_SAVE_FLAG);
		sc.restore();
		// coverBitmap is replaced only here; refreshCover and reload put it on the cover view.
		coverBitmap = cvr;

	}

	public final ImageView getCoverView()
	{
		return coverView;
	}

	public final BookShelfView getShelf()
	{
		return shelf;
	}

	public final View getRootView()
	{
		return rootView;
	}

	public final void reload()
	{
		// The stat is flipped first so buildCover picks the matching background; then the new stat
		// is saved and the state follows it.
		book.toggleStat();
		buildCover();
		coverView.setImageBitmap(coverBitmap);
		new BookDatabase(activity).updateBookStat(book);
		if (book.getStat() == 1) state = BookState.ready;
		else state = BookState.unready;
	}

	public final void showStateButtons()
	{
		// If the part has been imported,display the "delete" icon.

		switch (this.state)
		{
		case ready:
			showView(deletePanel);
			break;
		case unready:
			showView(importPanel);
			break;
		case downloading:
			showView(pausePanel);

			if (downloader != null)
			{
				// The progress is multiplied by 100 and cut to an int, so 0.426 shows 42%.
				Toast.makeText(activity, "下载进度：" + (int) (100 * downloader.getProgress())
						+ "%", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public final void hideButtons()
	{
		BookView.hideView(deletePanel);
		BookView.hideView(pausePanel);
		BookView.hideView(importPanel);
	}

	public final void startDownload()
	{
		// The state is set before the worker starts, and each call makes a fresh DownloadWorker
		// that replaces the field.
		state = BookState.downloading;
		this.downloader = new DownloadWorker(activity, this);
		this.downloader.start();
	}

	public final boolean stopDownload()
	{
		// Only a downloading part goes back to unready. Returns true whenever a downloader was ever
		// created here, which lets cancelAllDownloads report a change.
		if (state == BookState.downloading) state = BookState.unready;
		BookView.hideView(seekBarPanel);
		if (this.downloader != null)
		{
			downloader.stop();
			return true;
		}
		return false;
	}

	public final void pauseDownload()
	{
		// Unlike stopDownload, this leaves the downloader untouched.
		if (state == BookState.downloading)
		{
			BookView.hideView(seekBarPanel);
			state = BookState.unready;
		}
	}

	public final BookPart getBook()
	{
		return book;
	}

	public final SeekBar getProgressBar()
	{
		return progressBar;
	}

	public final RelativeLayout getSeekBarPanel()
	{
		return seekBarPanel;
	}

	@Override
	public final void onClick(View v)
	{
		switch (v.getId())
		{
		// In the ready state the book opens through a LoadBookTask. Unready or downloading toggles
		// the buttons through the shelf, and any other state, such as importing, shows a toast.
		case R.id.book_book:
			if (this.state == BookState.ready)
			{
				new LoadBookTask(this).execute();
			}
			else if (state == BookState.unready || state == BookState.downloading)
			{
				shelf.onItemSelected(v);
			}
			else
			{
				Toast.makeText(activity,
						activity.getResources().getText(R.string.beginToImport),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.book_delete:
			if (state == BookState.ready)
			{
				// The part's files sit under partRoot followed by the part number. An existing
				// folder that is empty or cannot be listed stops here, leaving the stat and files
				// as they are.
				File dir = new File(AppConfig.partRoot + book.getPart());
				if (dir.exists())
				{
					File[] files = dir.listFiles();
					if (files == null || files.length == 0)
						break;
					for (File f : files)
						f.delete();
				}
				// File.delete removes a folder only when it is empty, hence the file loop first;
				// reload then flips the stat and saves it.
				dir.delete();
				shelf.clearSelection();
				BookView.hideView(deletePanel);
				try
				{
					reload();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} else {
				// Outside the ready state, the delete button only redraws the cover.
				buildCover();
				coverView.setImageBitmap(coverBitmap);
			}
			break;
		case R.id.book_import:
			hideButtons();
			this.getShelf().clearSelection();

			// The state becomes importing before the browser shows, so cover taps show a toast
			// until the state changes again.
			if (state == BookState.unready) {
				state = BookState.importing;
				importer = new FileBrowserView(activity, book);
				importer.setCallback(this);
				importer.show();
			}
			break;
		case R.id.book_download:
			hideButtons();
			this.getShelf().clearSelection();

			if (state == BookState.unready) {
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.netNotAvailable,
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Only parts 1 to 3 can be downloaded without logging in
				if (!(book.getPart() < 4 && book.getPart() > 0)
						&& !AppConfig.loggedIn) {
					AlertDialog loginMsg = new AlertDialog.Builder(activity).create();
					loginMsg.setMessage(activity.getResources().getString(R.string.loginFirst));
					loginMsg.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
							new LoginPromptListener(this));
					loginMsg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
							new EmptyClickListener(this));

					loginMsg.show();
					break;
				}

				// The import panel is hidden only once the network and login checks have passed.
				BookView.hideView(importPanel);

				this.startDownload();
			}
			break;
		case R.id.book_pause:
			// stopDownload hides the seek bar again, so that step overlaps.
			state = BookState.unready;
			shelf.clearSelection();
			BookView.hideView(seekBarPanel);
			BookView.hideView(pausePanel);
			this.stopDownload();
			break;
		}
	}

	public final BookView getSelf()
	{
		return this;
	}

	public final RelativeLayout getImportPanel()
	{
		return this.importPanel;
	}
}
