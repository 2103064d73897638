/*
 * Dialog button listener that opens LoginActivity for a result with request code 1. It first
 * stores the BookView's getSelf() in the activity's popupView field.
 */
package com.hj.bwfy1.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.hj.login.LoginActivity;

final class LoginPromptListener
  implements DialogInterface.OnClickListener
{
  final BookView reader;
  
  LoginPromptListener(BookView layout)
  {
    this.reader = layout;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent(reader.activity, LoginActivity.class);
    reader.activity.popupView = reader.getSelf();
    reader.activity.startActivityForResult(intent, 1);
  }
}
