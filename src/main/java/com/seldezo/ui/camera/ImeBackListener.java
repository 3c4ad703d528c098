/*
 * Callback that CaptionView notifies from onKeyPreIme.
 */
package com.seldezo.ui.camera;

public abstract interface ImeBackListener
{
  public abstract void onBack();
}
