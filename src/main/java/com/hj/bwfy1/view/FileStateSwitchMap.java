/*
 * Maps BookState ordinals to switch case numbers: ready 1, unready 2, downloading 3, with
 * importing left at 0. Each store has its own try, so a missing constant skips only that slot.
 */
package com.hj.bwfy1.view;

final class FileStateSwitchMap
{
  static final int[] $SwitchMap$com$hj$bwfy1$view$BookState = new int[BookState.values().length];
  
  static
  {
    try
    {
      $SwitchMap$com$hj$bwfy1$view$BookState[BookState.ready.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$hj$bwfy1$view$BookState[BookState.unready.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$hj$bwfy1$view$BookState[BookState.downloading.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
