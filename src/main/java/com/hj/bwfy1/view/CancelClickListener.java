/*
 * Cancel button handler for the file browser. It closes the dialog, hides the status line and sets
 * the BookView state to "unready", the same as the Back key does.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  final FileBrowserView browser;
  
  CancelClickListener(FileBrowserView fileBrowser)
  {
    this.browser = fileBrowser;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.browser.dialog.dismiss();
    this.browser.statusText.setVisibility(View.INVISIBLE);
    this.browser.callback.setState("unready");
  }
}
