/*
 * Creates two TextViews on one Context, the primary coloured with textcolor and the secondary with
 * green_classic. It exposes their text setters and a helper that adds both to a layout.
 */
package com.hj.bwfy1.model;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hzj.beiwaifayu.R;

public final class TextViewPair {
    private TextView primaryText;
    private TextView secondaryText;

    public TextViewPair(Context context) {

        primaryText = new TextView(context);
        secondaryText = new TextView(context);

        primaryText.setTextColor(context.getResources().getColor(R.color.textcolor));
        secondaryText.setTextColor(context.getResources().getColor(R.color.green_classic));
    }

    public final TextView getPrimaryText() {
        return primaryText;
    }

    /**
     * Adds primary before secondary, so in a vertical layout the primary comes first. A view can
     * have only one parent, so calling this twice on the same pair throws.
     */
    public final void addViews(ViewGroup layout, ViewGroup.LayoutParams primaryParams,
            ViewGroup.LayoutParams secondaryParams) {
        layout.addView(primaryText, primaryParams);
        layout.addView(secondaryText, secondaryParams);
    }

    public final void setPrimaryText(String str) {
        primaryText.setText(str);
    }

    public final TextView getSecondaryText() {
        return secondaryText;
    }

    public final void setSecondaryText(String str) {
        secondaryText.setText(str);
    }

}
