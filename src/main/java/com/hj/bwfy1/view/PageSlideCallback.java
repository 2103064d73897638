/*
 * Slides the owner's tab background to the selected page's third of the screen over 250 ms, then
 * records the previous and new page on the owner.
 */
package com.hj.bwfy1.view;

import android.view.animation.TranslateAnimation;

import com.hj.bwfy1.core.AppConfig;

final class PageSlideCallback implements SelectionListener
{
    private final PlayerView owner;

    PageSlideCallback(PlayerView owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onSelected(int page)
    {
        // Slide the tab
        int origin = owner.currentPage * (AppConfig.screenWidth) / 3;
        int dest = page * (AppConfig.screenWidth) / 3;
        owner.slideAnimation = new TranslateAnimation(origin, dest, 0, 0);
        owner.slideAnimation.setFillAfter(true);
        owner.slideAnimation.setDuration(250);
        owner.tabBackground.startAnimation(owner.slideAnimation);
        // Remember the previous page and switch to the new one
        owner.tabIndex = owner.currentPage;
        owner.currentPage = page;
    }
}
