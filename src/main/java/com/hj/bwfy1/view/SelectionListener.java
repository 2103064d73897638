package com.hj.bwfy1.view;

/**
 * Callback that receives the index of the chosen item.
 */
public abstract interface SelectionListener
{
  public abstract void onSelected(int index);
}
