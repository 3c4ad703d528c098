/*
 * Concrete binding for the appearance settings layout. Its constructor asks mapBindings to collect
 * ten views into an array, hands slots 1 to 9 to the base class, and keeps slot 0, the root
 * LinearLayout. Rebinding state is one dirty-flag long, guarded by synchronized(this).
 * executeBindings only clears that flag, so no view property is written from the model.
 */
package com.beltator.shared.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.beltator.R;

public class ActivitySettingsAppearanceBindingImpl extends ActivitySettingsAppearanceBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array; slot 0 is reserved for the root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.appearance_scroll, 1);
    sViewsWithIds.put(R.id.languageTitle, 2);
    sViewsWithIds.put(R.id.languageSpinner, 3);
    sViewsWithIds.put(R.id.themeTitle, 4);
    sViewsWithIds.put(R.id.themeSpinner, 5);
    sViewsWithIds.put(R.id.fontBoostTitle, 6);
    sViewsWithIds.put(R.id.fontBoostGainLabel, 7);
    sViewsWithIds.put(R.id.fontBoostSeekBar, 8);
    sViewsWithIds.put(R.id.fixedOrientationSwitch, 9);
  }

  @NonNull
  private final LinearLayout mboundView0;

  // dirty flag
  private long mDirtyFlags = -1;
  public ActivitySettingsAppearanceBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Ten slots: the root plus the nine ids registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivitySettingsAppearanceBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Views are passed in the base constructor's parameter order, not slot order; e.g. bindings[9]
    // becomes the second argument, fixedOrientationSwitch. A local field count of 0 means no
    // observable fields are watched, which matches onFieldChange always returning false.
    super(bindingComponent, root, 0
        , (com.seldezo.ui.ScrollViewEx) bindings[1]
        , (com.seldezo.ui.SwitchEx) bindings[9]
        , (android.widget.TextView) bindings[7]
        , (android.widget.SeekBar) bindings[8]
        , (android.widget.TextView) bindings[6]
        , (com.seldezo.ui.SpinnerEx) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (com.seldezo.ui.SpinnerEx) bindings[5]
        , (android.widget.TextView) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root layout's tag before setRootTag records this binding on root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and requests the first binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero value counts as pending, including the 0x2 set by invalidateAll, until
      // executeBindings resets it to 0.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 2 is recognised; any other id returns false and leaves the model untouched.
    if (2 == variableId) {
      setModel((com.seldezo.ui.settings.appearance.SettingsAppearanceViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setModel(@Nullable com.seldezo.ui.settings.appearance.SettingsAppearanceViewModel Model) {
    this.mModel = Model;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
