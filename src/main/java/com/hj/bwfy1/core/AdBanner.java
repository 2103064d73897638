/*
 * Sizes two identical banner containers at the bottom centre of their parent and fills the first
 * with exchange ads. AdVisibilityListener is registered on the data service and later shows or
 * hides that container. It decides by whether ads arrived and by whether isAdShownToday matches
 * the stored date.
 */
package com.hj.bwfy1.core;

import android.content.Context;
import android.widget.RelativeLayout;

import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import java.util.Date;

public final class AdBanner {
    private Context context;

    public AdBanner(RelativeLayout layout1, RelativeLayout layout2,
            Context context) {
        this.context = context;
        // At density 1.5 the width is 462 px and the height 0.31875 × 462 = 147 px after
        // truncation, so the banner keeps a fixed aspect at any density.
        int width = (int) (308.0f * AppConfig.density);
        int height = (int) (0.31875f * width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        layout1.setLayoutParams(params);
        // Both layouts share one LayoutParams object, so they get the same size and placement.
        layout2.setLayoutParams(params);
        ExchangeDataService exchangeDataService = new ExchangeDataService();
        exchangeDataService.autofill = 0;
        ExchangeConstants.TIPS_DOWNLOAD = true;
        ExchangeViewManager exchangeBannerManager = new ExchangeViewManager(
                context, exchangeDataService);
        exchangeBannerManager.addView(layout1, 6, new String[0]);
        exchangeDataService.initializeListener = new AdVisibilityListener(
                this, layout1);
    }

    /**
     * Compares today's date as yyyyMMdd with the stored ad date, so the result is true only after
     * AdPreferences.setAdDate has saved today's string.
     */
    public final boolean isAdShownToday() {
        String str = DateFormatter.formatDate(new Date(), "yyyyMMdd");
        String date = AdPreferences.getAdDate(context);
        return date.equals(str);
    }

}
