/*
 * Slides the flipper back one view with step-left-in and step-right-out animations, then removes
 * the flipper's child at index 1.
 */
package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.Animations;

final class BackClickListener implements android.view.View.OnClickListener
{

    BackClickListener(LessonListView lessonlistview)
    {
        super();
        owner = lessonlistview;
    }

    @Override
    public final void onClick(View view)
    {
        owner.activity.flipper.setInAnimation(Animations.stepLeftIn);
        owner.activity.flipper.setOutAnimation(Animations.stepRightOut);
        owner.activity.flipper.showPrevious();
        // Removal comes after showPrevious, so the removed child is not the one left on display.
        owner.activity.flipper.removeViewAt(1);
    }

    final LessonListView owner;
}
