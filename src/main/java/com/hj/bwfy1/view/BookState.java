/*
 * Enumerates four book states: ready, unready, importing and downloading.
 */
package com.hj.bwfy1.view;

public enum BookState
{
  ready,  unready,  importing,  downloading;
}
