package com.beltator.shared;

import net.beltator.R;

/**
 * View ids of the mesh profile screens (activity_mesh_profile and its toolbar), the same values
 * as R.id.
 */
public final class ViewIds {
  public static final int buttonProfileChangePicture = R.id.buttonProfileChangePicture;

  public static final int infoRows = R.id.infoRows;

  public static final int profileAccountPassword = R.id.profileAccountPassword;

  public static final int profileActions = R.id.profileActions;

  public static final int profileDisplayNameEdit = R.id.profileDisplayNameEdit;

  public static final int profileJobNameEdit = R.id.profileJobNameEdit;

  public static final int profilePicture = R.id.profilePicture;

  public static final int profilePictureWrapper = R.id.profilePictureWrapper;

  public static final int profileToolbar = R.id.profileToolbar;

  public static final int scroll = R.id.scroll;

  private ViewIds() {
  }
}
