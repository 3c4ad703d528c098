package com.beltator.shared;

import net.beltator.R;

/**
 * Attribute array of FrameLayoutEx, read by literal index: 0 borderDrawable, 1 borderHeight.
 */
public final class Styleables {
  public static final int[] FrameLayoutEx = R.styleable.FrameLayoutEx;

  private Styleables() {
  }
}
