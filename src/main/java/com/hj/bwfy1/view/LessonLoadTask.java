/*
 * Loads a lesson page off the UI thread while a progress dialog shows. onPreExecute makes the
 * PlayerView and sets the forward animations, and doInBackground runs its loadData().
 * onPostExecute then either reports a damaged file, or lays out and fills the page, adds it to the
 * flipper and slides to it.
 */
package com.hj.bwfy1.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.bwfy1.core.Animations;
import com.hzj.beiwaifayu.R;

public final class LessonLoadTask extends AsyncTask
{

    public LessonLoadTask(LessonListView lessonlistview)
    {
        super();
        owner = lessonlistview;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // The position passed to execute is not read here.
        return lessonPage.loadData();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // loadData must return an Integer: 0 means failure and any other value means success.
        if((Integer) result == 0)
        {
            progressDialog.dismiss();
            Toast.makeText(owner.activity, R.string.fileIsDamaged, Toast.LENGTH_SHORT).show();
        } else
        {
            lessonPage.initLayout();
            lessonPage.populateLessons();
            owner.activity.flipper.addView(lessonPage);
            owner.activity.flipper.showNext();
            // The dialog is dismissed on both paths.
            progressDialog.dismiss();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(owner.activity);
        progressDialog.setMessage(owner.activity.getText(R.string.loading));
        progressDialog.show();
        // The page and the flipper animations are made here, on the UI thread; the showNext in
        // onPostExecute uses these animations.
        lessonPage = new PlayerView(owner.activity);
        owner.activity.flipper.setInAnimation(Animations.stepRightIn);
        owner.activity.flipper.setOutAnimation(Animations.stepLeftOut);
    }

    private ProgressDialog progressDialog;
    private PlayerView lessonPage;
    final LessonListView owner;
}
