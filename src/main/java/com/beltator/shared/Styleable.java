package com.beltator.shared;

import net.beltator.R;

/**
 * Attribute arrays of three custom views, read by literal index (see res/values/attrs.xml for the
 * order).
 */
public final class Styleable {
  /** 0 the clear button drawable. */
  public static final int[] ClearButtonEditText = R.styleable.ClearButtonEditText;

  /** 0 disabledAlpha, 1 enabledAlpha. */
  public static final int[] ConstrainedButton = R.styleable.ConstrainedButton;

  /** 0 maxHeight, 1 maxWidth, 2 minHeight, 3 minWidth, 4 square. */
  public static final int[] ConstrainedFrameLayout = R.styleable.ConstrainedFrameLayout;

  private Styleable() {
  }
}
