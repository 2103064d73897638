/*
 * Handles the confirm button of the share prompt by passing the shareTo string resource to the
 * library's shareText.
 */
package com.hj.bwfy1;

import android.content.DialogInterface;

import com.hzj.beiwaifayu.R;

final class ShareClickListener implements DialogInterface.OnClickListener {

	final OpenCountTask owner;
	
	ShareClickListener(OpenCountTask openCountTask) {
		owner=openCountTask;
	}
	public final void onClick(DialogInterface dialog, int which) {
	    owner.library.shareText(owner.library.getLibrary().getResources().getString(R.string.shareTo));
	}
}
