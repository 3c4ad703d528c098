package com.beltator.shared.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of layout-land/activity_start_shift. The landscape layout has the same views by id
 * (without the guidelines) and binds the same expressions.
 */
public class ActivityStartShiftBindingLandImpl extends ActivityStartShiftBindingImpl {
  public ActivityStartShiftBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
