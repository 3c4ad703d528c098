package shared.res.values;

import net.beltator.R;

/**
 * Attribute array shared by ImageViewEx and ImageButtonEx, read by literal index: 0 disabledAlpha,
 * 1 the enabled alpha.
 */
public final class SettingsEnvironmentImpl {
  public static final int[] ImageViewEx = R.styleable.ImageViewEx;

  private SettingsEnvironmentImpl() {
  }
}
