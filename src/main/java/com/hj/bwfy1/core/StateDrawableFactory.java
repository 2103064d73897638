/*
 * Builds a StateListDrawable from two drawable resource ids, showing the pressed image while
 * pressed and enabled and the normal image otherwise.
 */
package com.hj.bwfy1.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateDrawableFactory {
    public static StateListDrawable createStateDrawable(Context context,
            int normalState, int pressedState) {
        StateListDrawable droid = new StateListDrawable();
        Drawable normal = context.getResources().getDrawable(normalState);
        Drawable pressed = context.getResources().getDrawable(pressedState);
        // States match in the order added, so the pressed entry must precede the enabled-only one,
        // and the empty set last catches disabled views.
        droid.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        droid.addState(new int[]{android.R.attr.state_enabled}, normal);
        droid.addState(new int[]{}, normal);
        return droid;
    }
}
