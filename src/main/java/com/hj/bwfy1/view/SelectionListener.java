/*
 * Callback interface that reports the index the user selected.
 */
package com.hj.bwfy1.view;

public interface SelectionListener
{
  void onSelected(int index);
}
