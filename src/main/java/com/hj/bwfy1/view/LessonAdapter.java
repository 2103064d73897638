/*
 * Builds the lesson-list rows from the JSON array AppConfig.partList, which loadLessons() copies
 * in and which must be loaded before the list is shown. Each row is made in code rather than
 * inflated: a RelativeLayout holding a title TextView sized from the screen dimensions and a
 * right-aligned arrow image. The title joins the lesson number and the translated title, with the
 * original title on an indented second line, drawn smaller and in green.
 */
package com.hj.bwfy1.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.NetworkUtil;
import com.hzj.beiwaifayu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LessonAdapter extends BaseAdapter
{

    public LessonAdapter(LessonListView lessonlistview)
    {
        super();
        owner = lessonlistview;
    }

    public final void loadLessons()
    {
        // Only the reference is shared. A null partList shows the damaged-file toast and leaves
        // the list empty.
        lessons = AppConfig.partList;
        if(lessons == null)
            Toast.makeText(owner.activity, R.string.fileIsDamaged, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final int getCount()
    {
        return lessons == null ? 0 : lessons.length();
    }

    @Override
    public final Object getItem(int i)
    {
        return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        // There is no view recycling: every call builds a new row and ignores the view passed in.
        RelativeLayout row = new RelativeLayout(owner.activity);
        row.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.listview_bg));
        // The text area is four fifths of the screen wide and one eighth high, so a 480x800 screen
        // gives 384x100 pixels.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((AppConfig.screenWidth * 4) / 5, AppConfig.screenHeight / 8);
        TextView textView = new TextView(owner.activity);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textParams.leftMargin = AppConfig.screenWidth / 30;
        // The arrow is as wide as its image and 1/12 of the screen high, pinned to the right edge.
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppConfig.screenHeight / 12);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        arrowParams.rightMargin = AppConfig.screenWidth / 50;
        ImageView arrowView = new ImageView(owner.activity);
        arrowView.setImageResource(R.drawable.towards);
        textView.setTextSize(-2 + NetworkUtil.getTextSize());
        textView.setTextColor(owner.activity.getResources().getColor(R.color.textcolor));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Adds 10 pixels between lines with a multiplier of 1.
        textView.setLineSpacing(10F, 1.0F);
        try
        {
            // getInt and getString throw JSONException when lesson, title_translation or
            // title_original is missing, which skips straight to the catch.
            JSONObject lesson = (JSONObject) lessons.get(position);
            // Lesson 3 with titles A and B gives "lesson 3 A", a newline, four spaces and "B".
            SpannableString title = new SpannableString("lesson " + lesson.getInt("lesson") + " " + lesson.getString("title_translation") + "\n    " + lesson.getString("title_original"));
            // The span covers only the last title_original.length() characters, which is the
            // original title.
            title.setSpan(new ForegroundColorSpan(owner.activity.getResources().getColor(R.color.green_classic)), title.length() - lesson.getString("title_original").length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new RelativeSizeSpan(0.8F), title.length() - lesson.getString("title_original").length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(title);
        }
        catch(JSONException e)
        {
            // On a JSON error the row is still returned, with empty text and the arrow.
            e.printStackTrace();
        }
        row.addView(textView, textParams);
        row.addView(arrowView, arrowParams);
        return row;
    }

    /**
     * Null until loadLessons() runs, and again whenever partList was null, in which case
     * getCount() reports zero.
     */
    JSONArray lessons;
    final LessonListView owner;
}
