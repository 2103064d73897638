/*
 * Static slots shared by every screen. Each stays null until it is loaded, so any reader must run
 * after that load, and all views that use one share the same Animation instance.
 */
package com.hj.bwfy1.core;

import android.view.animation.Animation;

/**
 * The shared animations, named for their anim resources; InitTask loads them at the start.
 */
public final class Animations {
    public static Animation waveScale;
    public static Animation waveScaleOut;
    public static Animation stepLeftOut;
    public static Animation stepLeftIn;
    public static Animation stepRightOut;
    public static Animation stepRightIn;
    public static Animation open;
    public static Animation close;
    public static Animation fadeIn;
    public static Animation fadeOut;
}
