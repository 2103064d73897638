/*
 * Loads a book part's lesson list in the background and then shows it in the activity's flipper.
 * onPreExecute cancels if there is no SD card, or else shows a progress dialog. doInBackground
 * reads the part list through AppConfig and publishes page bounds. onPostExecute closes the dialog
 * and then either reports a damaged list or adds a LessonListView and flips to it.
 */
package com.hj.bwfy1.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.bwfy1.core.Animations;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.NetworkUtil;
import com.hzj.beiwaifayu.R;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;

final class LoadBookTask
  extends AsyncTask
{
  private ProgressDialog progressDialog;
  private LessonListView bookView;
  final BookView owner;
  
  LoadBookTask(BookView bookView)
  {
    this.owner = bookView;
  }
  
  /**
   * Returns the count from AppConfig.readPartList, or 0 when reading throws a file, JSON or I/O
   * error.
   */
  private Integer loadBook()
  {
    try
    {
      int readSize = AppConfig.readPartList(owner.book.getPart());
      // Publishes the owner's first and last page indexes through AppConfig's static fields.
      AppConfig.firstPageIndex = owner.firstPageIndex;
      AppConfig.lastPageIndex = owner.lastPageIndex;
      // Animations are set before onPostExecute calls showNext, so that flip uses them.
      owner.activity.flipper.setOutAnimation(Animations.stepLeftOut);
      owner.activity.flipper.setInAnimation(Animations.stepRightIn);
      return Integer.valueOf(readSize);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return Integer.valueOf(0);
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return loadBook();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    int count = ((Integer)result).intValue();
    // progressDialog exists here because AsyncTask calls onCancelled instead of onPostExecute when
    // onPreExecute cancels the task.
    progressDialog.dismiss();
    // A count of 0 covers both a failed read and a list of size 0.
    if (count == 0)
    {
      Toast.makeText(owner.activity, R.string.listFileDamaged, 1000).show();
    }
    else
    {
      try
      {
        bookView = new LessonListView(owner.activity);
        bookView.refreshLessons(owner.book.getPart());
        owner.activity.flipper.addView(bookView.getRootView());
      }
      catch (IllegalStateException e)
      {
        e.printStackTrace();
      }
      owner.activity.flipper.showNext();
      super.onPostExecute(result);
    }
  }
  
  @Override
  protected final void onPreExecute()
  {
    if (!NetworkUtil.hasSdCard())
    {
      Toast.makeText(owner.activity, R.string.conNotFindSDCard, 1000).show();
      cancel(true);
      return;
    }
    progressDialog = new ProgressDialog(owner.activity);
    progressDialog.setMessage(owner.activity.getText(R.string.loading));
    progressDialog.show();
  }
}
