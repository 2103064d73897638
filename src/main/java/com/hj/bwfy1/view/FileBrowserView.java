/*
 * Builds a dialog-hosted file browser for picking the book file of one BookPart, starting at the
 * external storage root. The view holds the shared state that its listeners read and change: the
 * current files array, selectedFile, currentPath, scanner and callback. Item clicks open folders
 * or import a matching file, the parent button climbs one level, search creates a FileScanner, and
 * cancel or the Back key closes the dialog. FileBrowserHandler turns coded messages into status
 * text or a confirmation prompt. setCallback should run before show so that imports and cancels
 * reach a BookView.
 */
package com.hj.bwfy1.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.BitmapUtils;
import com.hj.bwfy1.core.StateDrawableFactory;
import com.hj.bwfy1.model.BookPart;
import com.hzj.beiwaifayu.R;

import java.io.File;

public final class FileBrowserView
  extends RelativeLayout
{
  /**
   * Status line below the list; it shows the text of code 4 messages and is hidden again on
   * cancel, Back, not-found or confirm.
   */
  TextView statusText;
  private RelativeLayout buttonBar;
  private Button parentButton;
  private Button cancelButton;
  private Button searchButton;
  private ListView listView;
  Dialog dialog;
  /**
   * Created by SearchClickListener; RejectClickListener resumes it after a rejected file.
   */
  FileScanner scanner;
  FileListAdapter adapter;
  Context context;
  /**
   * Entries the list shows, indexed by click position. They are replaced when entering or leaving
   * a folder, and File.listFiles gives null for a path it cannot list.
   */
  File[] files;
  /**
   * Set by item clicks and read by the confirmation prompt and its listeners; a rejection sets it
   * to null.
   */
  File selectedFile;
  /**
   * Set only when a folder is entered. The parent button falls back to it when files is null or
   * empty.
   */
  String currentPath;
  BookPart bookInfo;
  BookView callback;
  /**
   * Handler() binds to the looper of the thread that builds this view, so messages sent here are
   * handled on that thread.
   */
  Handler handler = new FileBrowserHandler(this);
  
  public FileBrowserView(Context context, BookPart book)
  {
    super(context, null);
    this.context = context;
    this.bookInfo = book;
    this.dialog = new Dialog(this.context, R.style.dialog);
    
    // The panel is 5/6 of screen width by 7/8 of height, e.g. 480 by 800 gives 400 by 700; the
    // background bitmap is scaled to the same size.
    setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.screenWidth * 5 / 6, AppConfig.screenHeight * 7 / 8));
    Bitmap background = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_back), AppConfig.screenWidth * 5 / 6, AppConfig.screenHeight * 7 / 8);
    setBackgroundDrawable(new BitmapDrawable(background));
    
    // The list starts at the external storage root.
    this.files = new File(AppConfig.externalRoot).listFiles();
    this.listView = new ListView(this.context);
    this.statusText = new TextView(this.context);
    // The status line is made visible only when a search starts.
    this.statusText.setVisibility(View.INVISIBLE);
    this.buttonBar = new RelativeLayout(this.context);
    this.parentButton = new Button(this.context);
    this.cancelButton = new Button(this.context);
    this.searchButton = new Button(this.context);
    
    // Fixed ids let the RelativeLayout rules below place views relative to the list, the status
    // line and the search button.
    this.listView.setId(700);
    this.statusText.setId(600);
    this.searchButton.setId(500);
    
    this.parentButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this.context, R.drawable.dialog_back, R.drawable.dialog_back2));
    this.parentButton.setOnClickListener(new ParentDirClickListener(this));
    this.searchButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this.context, R.drawable.button_search, R.drawable.button_search2));
    this.searchButton.setOnClickListener(new SearchClickListener(this));
    this.cancelButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this.context, R.drawable.dialog_cancel, R.drawable.dialog_cancel2));
    this.cancelButton.setOnClickListener(new CancelClickListener(this));

    // Each button is 67 density units wide and 25 scaled-density units tall.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(AppConfig.density * 67.0F), (int)(AppConfig.scaledDensity * 25.0F));
    // Back sits left of search and cancel right, 15 units apart.
    params.addRule(CENTER_IN_PARENT, TRUE);
    RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams((int)(AppConfig.density * 67.0F), (int)(AppConfig.scaledDensity * 25.0F));
    rightParams.addRule(LEFT_OF, this.searchButton.getId());
    rightParams.rightMargin = (int)(AppConfig.density * 15.0F);
    RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams((int)(AppConfig.density * 67.0F), (int)(AppConfig.scaledDensity * 25.0F));
    leftParams.addRule(RIGHT_OF, this.searchButton.getId());
    leftParams.leftMargin = ((int)(AppConfig.density * 15.0F));

    // RelativeLayout resolves LEFT_OF and RIGHT_OF by id, so the search button can be added after
    // the parent button, which refers to it.
    this.buttonBar.addView(this.parentButton, rightParams);
    this.buttonBar.addView(this.searchButton, params);
    this.buttonBar.addView(this.cancelButton, leftParams);
    
    // Listeners that replace files call notifyDataSetInvalidated on this adapter to redraw the
    // list.
    this.adapter = new FileListAdapter(this);
    this.listView.setAdapter(this.adapter);
    this.listView.setCacheColorHint(Color.TRANSPARENT);
    this.listView.setFocusable(false);
    this.listView.setDivider(context.getResources().getDrawable(R.drawable.line));
    this.listView.setOnItemClickListener(new FileItemClickListener(this));
    
    // List area is 7/9 width by 7/16 height, centred horizontally. Top margin is height/50, e.g.
    // 800 gives 16.
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(AppConfig.screenWidth * 7 / 9, AppConfig.screenHeight * 7 / 16);
    params2.addRule(CENTER_HORIZONTAL, TRUE);
    params2.topMargin = (AppConfig.screenHeight / 50);
    // The status line spans 7/8 of screen width, is 25 scaled units tall and is indented 20
    // density units.
    RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth * 7 / 8, (int)(AppConfig.scaledDensity * 25.0F));
    statusParams.leftMargin = ((int)(AppConfig.density * 20.0F));
    statusParams.addRule(BELOW, this.listView.getId());
    // The list, status line and button bar are stacked in that order.
    RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth * 4 / 5, LayoutParams.WRAP_CONTENT);
    buttonBarParams.addRule(CENTER_HORIZONTAL, TRUE);
    buttonBarParams.addRule(BELOW, this.statusText.getId());
    addView(this.listView, params2);
    addView(this.statusText, statusParams);
    addView(this.buttonBar, buttonBarParams);
    // The dialog takes this view as its whole content, so show only needs to open the dialog.
    this.dialog.setContentView(this);
    // Back on the dialog is routed to BrowserKeyListener, which clears the status line and reports
    // "unready".
    this.dialog.setOnKeyListener(new BrowserKeyListener(this));
  }
  
  public final Dialog getDialog()
  {
    return this.dialog;
  }
  
  /**
   * Sets the BookView that imports report to and that cancel and Back set to "unready".
   */
  public final void setCallback(BookView bookView)
  {
    this.callback = bookView;
  }
  
  public final void show()
  {
    this.dialog.show();
  }
}
