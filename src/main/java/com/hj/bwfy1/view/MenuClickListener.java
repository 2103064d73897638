/*
 * Shows the player's settings dialog on each click, building the dialog's view from library only
 * the first time, while it has none yet.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final PlayerView owner;

    MenuClickListener(PlayerView playerView) {
        owner = playerView;
    }

    @Override
    public final void onClick(View v) {
        // Show settings dialog
        if (!owner.displaySettings.isViewCreated()) {
            owner.displaySettings.createView(owner.library);
        }
        owner.displaySettings.show();
    }
}
