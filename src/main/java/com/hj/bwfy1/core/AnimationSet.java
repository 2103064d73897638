package com.hj.bwfy1.core;

import android.view.animation.Animation;

/**
 * Shared static animation slots; they stay null until something assigns them.
 */
public final class AnimationSet {
    public static Animation animation1;
    public static Animation animation2;
    public static Animation animation3;
    public static Animation animation4;
    public static Animation animation5;
    public static Animation animation6;
    public static Animation animation7;
    public static Animation animation8;
    public static Animation animation9;
    public static Animation animation10;
}
