package app.resources;

import net.beltator.R;

/**
 * Attribute arrays of the app's custom views, read with obtainStyledAttributes and then by
 * literal index. res/values/attrs.xml declares each styleable's attrs so that aapt puts them at
 * exactly those indices.
 */
public final class Styleables {
  /** 0 bottomLeftDrawable, 1 bottomLeftPadding, 2 bottomLeftMaxSize, 3 maxWidth, 4 bottomDrawable, 5 bottomDrawableHeight, 6 topLeftDrawable, 7 topLeftPadding, 8 topLeftMaxSize, 9 topRightDrawable, 10 topRightPadding, 11 topRightMaxSize. */
  public static final int[] LinearLayoutEx = R.styleable.LinearLayoutEx;

  /** 0 baseBottomOverscroll, 1 baseTopOverscroll, 2 overscrollDrawable, 3 overscrollDrawableHeight, 4 overscrollEnabled. */
  public static final int[] ListViewEx = R.styleable.ListViewEx;

  /** 0 borderColor, 1 circular, 2 backgroundColor, 3 borderWidth. */
  public static final int[] ProfileImageView = R.styleable.ProfileImageView;

  /** 0 borderWidth, 1 caretEnabled, 2 cornerRadius, 3 shadowEnabled. */
  public static final int[] RoundedFrameLayout = R.styleable.RoundedFrameLayout;

  /** 0 cameraBackgroundColor, 1 cameraIconColor, 2 cameraShadowBlur, 3 cameraShadowColor, 4 cameraShadowSpread, 5 cameraShadowXOffset, 6 cameraShadowYOffset. */
  public static final int[] StartShiftProfile = R.styleable.StartShiftProfile;

  /** 0 backgroundColor, 1 cornerRadius, 2 textColor. */
  public static final int[] TopicTextView = R.styleable.TopicTextView;

  private Styleables() {
  }
}
