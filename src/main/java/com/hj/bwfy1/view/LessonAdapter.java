package com.hj.bwfy1.view;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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

/**
 * Every row is built new and the recycled view is ignored. Each entry is a JSONObject with lesson,
 * title_translation and title_original.
 */
public final class LessonAdapter extends BaseAdapter
{

    public LessonAdapter(LessonListView lessonlistview)
    {
        super();
        owner = lessonlistview;
    }

    public final void loadLessons()
    {
        // The adapter uses AppConfig.partList itself. When it is null a toast is shown and
        // getCount returns 0.
        lessons = AppConfig.partList;
        if(lessons == null)
            Toast.makeText(owner.activity, R.string.fileIsDamaged, 0).show();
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
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        RelativeLayout relativelayout = new RelativeLayout(owner.activity);
        relativelayout.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.listview_bg));
        // The text area is 4/5 of screen width and 1/8 of screen height, e.g. 480x800 gives
        // 384x100.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams((AppConfig.screenWidth * 4) / 5, AppConfig.screenHeight / 8);
        TextView textview = new TextView(owner.activity);
        // Rule 15 is CENTER_VERTICAL, and -1 is RelativeLayout.TRUE.
        layoutparams.addRule(15, -1);
        layoutparams.leftMargin = AppConfig.screenWidth / 30;
        // -2 is WRAP_CONTENT, and the height is 1/12 of the screen. Rule 11 pins the arrow to the
        // right edge.
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-2, AppConfig.screenHeight / 12);
        layoutparams1.addRule(11, -1);
        layoutparams1.rightMargin = AppConfig.screenWidth / 50;
        ImageView imageview = new ImageView(owner.activity);
        imageview.setImageResource(R.drawable.towards);
        // The text is two units smaller than NetworkUtil.getTextSize().
        textview.setTextSize(-2 + NetworkUtil.getTextSize());
        textview.setTextColor(owner.activity.getResources().getColor(R.color.textcolor));
        // Gravity 16 is CENTER_VERTICAL.
        textview.setGravity(16);
        textview.setLineSpacing(10F, 1.0F);
        try
        {
            JSONObject jsonobject = (JSONObject)lessons.get(i);
            // The row text is "lesson 3 <translation>", then a new line with four spaces and the
            // original title.
            SpannableString spannablestring = new SpannableString((new StringBuilder("lesson ")).append(jsonobject.getInt("lesson")).append(" ").append(jsonobject.getString("title_translation")).append("\n    ").append(jsonobject.getString("title_original")).toString());
            // The span covers only the last title_original.length() characters, which is the
            // original title. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            spannablestring.setSpan(new ForegroundColorSpan(owner.activity.getResources().getColor(R.color.green_classic)), spannablestring.length() - jsonobject.getString("title_original").length(), spannablestring.length(), 33);
            spannablestring.setSpan(new RelativeSizeSpan(0.8F), spannablestring.length() - jsonobject.getString("title_original").length(), spannablestring.length(), 33);
            textview.setText(spannablestring);
        }
        catch(JSONException jsonexception)
        {
            // If a key is missing, the row still appears with its arrow but has no text.
            jsonexception.printStackTrace();
        }
        relativelayout.addView(textview, layoutparams);
        relativelayout.addView(imageview, layoutparams1);
        return relativelayout;
    }

    JSONArray lessons;
    final LessonListView owner;
}
