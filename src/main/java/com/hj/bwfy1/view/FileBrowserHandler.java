/*
 * Turns the integer codes it receives into UI changes on the handler's thread. Code 5 shows a
 * not-found toast and hides the status line. Code 4 puts the message's String object in the status
 * line. Code 3 asks the user to confirm the browser's selectedFile. Any other code is ignored.
 */
package com.hj.bwfy1.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.hj.bwfy1.core.AppConfig;
import com.hzj.beiwaifayu.R;

final class FileBrowserHandler
  extends Handler
{
  final FileBrowserView browser;
  
  FileBrowserHandler(FileBrowserView fileBrowser)
  {
    this.browser = fileBrowser;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 5: 
      Toast.makeText(this.browser.context, this.browser.context.getResources().getString(R.string.connotFind), 1000).show();
      this.browser.statusText.setVisibility(View.INVISIBLE);
      break;
    case 4: 
      this.browser.statusText.setText((String)message.obj);
      break;
    case 3: 
      AlertDialog.Builder builder = new AlertDialog.Builder(this.browser.context);
      // The positive button imports the file; the negative one clears the selection and resumes
      // the scanner.
      builder.setPositiveButton("是的", new ConfirmClickListener(this));
      builder.setNegativeButton("不是", new RejectClickListener(this));
      String path = this.browser.selectedFile.getParent();
      // An empty parent is shown as AppConfig.externalRoot, so the prompt still gives a full path.
      if (path.equals("")) {
        path = AppConfig.externalRoot;
      }
      builder.setMessage(path + "/" + this.browser.selectedFile.getName() + this.browser.context.getResources().getString(R.string.isItRight));
      builder.show();
    }
  }
}
