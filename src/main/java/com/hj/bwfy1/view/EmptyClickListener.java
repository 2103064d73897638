/*
 * Dialog click listener that does nothing when clicked; it holds a reference to a BookView.
 */
package com.hj.bwfy1.view;

import android.content.DialogInterface;

final class EmptyClickListener
  implements DialogInterface.OnClickListener
{
  final BookView reader;
  
  EmptyClickListener(BookView layout)
  {
    this.reader = layout;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
