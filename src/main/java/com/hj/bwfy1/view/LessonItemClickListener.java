/*
 * Handles taps on the lesson list. It records the tapped position in AppConfig.lessonIndex and
 * starts a LessonLoadTask to load and show that lesson, except for one row of one part, which only
 * shows a toast.
 */
package com.hj.bwfy1.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hj.bwfy1.core.AppConfig;

final class LessonItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    LessonItemClickListener(LessonListView lessonlistview)
    {
        super();
        owner = lessonlistview;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // With firstPageIndex 4 (part 2), row 1 (its lesson 5) only shows a toast and loads nothing.
        if(AppConfig.firstPageIndex == 4 && position == 1)
            Toast.makeText(owner.activity, "\u7B2C\u4E94\u8BFE\u4E3A\u590D\u4E60\u8BFE\u7A0B\uFF0C\u6CA1\u6709\u5177\u4F53\u8BFE\u6587\u5185\u5BB9\u3002", Toast.LENGTH_SHORT).show();
        else
        {
            AppConfig.lessonIndex = position;
            // A new task is made on every tap, since an AsyncTask can execute only once.
            new LessonLoadTask(owner).execute(position);
        }
    }

    final LessonListView owner;
}
