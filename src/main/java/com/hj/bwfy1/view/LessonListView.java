/*
 * Builds the lesson-list screen from the lessonlist layout: a title bar, a square back button and
 * a ListView, with taps and back presses handled by this package's listeners. refreshLessons(part)
 * stores the part in AppConfig, reloads the adapter and attaches it again, so the list shows no
 * rows before it is called. The listeners, adapter and load task reach the flipper and resources
 * through the activity field.
 */
package com.hj.bwfy1.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.StateDrawableFactory;
import com.hzj.beiwaifayu.R;

public final class LessonListView
{

    public LessonListView(Context ctx)
    {
        // The context must be a Library activity, otherwise this cast throws ClassCastException.
        activity = (Library)ctx;
        rootView = View.inflate(ctx, R.layout.lessonlist, null);
        listView = (ListView)rootView.findViewById(R.id.lesson_list);
        titleBar = (LinearLayout)rootView.findViewById(R.id.lessonlist_title);
        // The title bar is the full screen width and 45 scaled pixels tall, so a scaledDensity of
        // 1.5 gives 67 pixels.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(AppConfig.screenWidth, (int)(45F * AppConfig.scaledDensity));
        titleBar.setLayoutParams(titleParams);
        Button backButton = (Button)rootView.findViewById(R.id.lessonlist_back);
        backButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(ctx, R.drawable.go_back, R.drawable.go_back2));
        backButton.setOnClickListener(new BackClickListener(this));
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)backButton.getLayoutParams();
        // The back button is a square of 45 dp. It uses density, not scaledDensity, so it does not
        // follow font scaling.
        backParams.height = (int)(45F * AppConfig.density);
        backParams.width = backParams.height;
        backButton.setLayoutParams(backParams);
        adapter = new LessonAdapter(this);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        listView.setDivider(activity.getResources().getDrawable(R.drawable.line));
        listView.setOnItemClickListener(new LessonItemClickListener(this));
    }

    public final View getRootView()
    {
        return rootView;
    }

    public final void refreshLessons(int part)
    {
        AppConfig.partIndex = part;
        adapter.loadLessons();
        // Setting the adapter again and invalidating it makes every row rebuild for the new part.
        listView.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
    }

    private ListView listView;
    private LinearLayout titleBar;
    private LessonAdapter adapter;
    private View rootView;
    Library activity;
}
