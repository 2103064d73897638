/*
 * Back key handler for the settings dialog. It cancels the dialog without saving and clears the
 * marker on all three font and mode radios, as the cancel button does.
 */
package com.hj.bwfy1.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.hzj.beiwaifayu.R;

final class SettingKeyListener
  implements DialogInterface.OnKeyListener
{
  final SettingDialog settingDialog;
  
  SettingKeyListener(SettingDialog settingDialog)
  {
    this.settingDialog = settingDialog;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Returning false leaves the event to the dialog's own handling.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      settingDialog.dialog.cancel();
      // Clearing all radios matters because the next show marks only the saved font and mode
      // without unmarking the rest.
      for (int i = 0; i < 3; i++)
      {
        settingDialog.fontButtons[i].setBackgroundResource(R.drawable.radio2);
        settingDialog.modeButtons[i].setBackgroundResource(R.drawable.radio2);
      }
    }
    return false;
  }
}
