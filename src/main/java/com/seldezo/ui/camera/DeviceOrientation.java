/*
 * Four device orientations: portrait and landscape, each also in a reversed form.
 */
package com.seldezo.ui.camera;

public enum DeviceOrientation
{
  PORTRAIT,  LANDSCAPE,  REVERSE_LANDSCAPE,  REVERSE_PORTRAIT;
  
  private DeviceOrientation() {}
}
