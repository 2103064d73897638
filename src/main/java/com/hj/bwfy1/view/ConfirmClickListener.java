/*
 * Positive button of the prompt that confirms a found file. It starts an ImportController on the
 * browser's selected file, reporting to the browser's BookView, then closes the prompt and the
 * browser dialog.
 */
package com.hj.bwfy1.view;

import android.content.DialogInterface;
import android.view.View;

import com.hj.bwfy1.core.ImportController;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final FileBrowserHandler handler;
  
  ConfirmClickListener(FileBrowserHandler handler)
  {
    this.handler = handler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    handler.browser.statusText.setVisibility(View.INVISIBLE);
    ImportController importTask = new ImportController(handler.browser.selectedFile, handler.browser.callback);
    importTask.startImport();
    // The prompt is closed first and then the browser dialog, so no browser UI stays open once the
    // import has started.
    dialog.dismiss();
    handler.browser.getDialog().dismiss();
  }
}
