package com.beltator.shared.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.beltator.R;

/**
 * Binding of activity_app. The root itself carries id root, so it is slot 0.
 */
public class ActivityAppBindingImpl extends ActivityAppBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root view; the others are the views with ids.
    sViewsWithIds.put(R.id.root, 0);
    sViewsWithIds.put(R.id.flipper, 1);
  }

  @NonNull
  private final com.seldezo.ui.LinearLayoutEx mboundView0;

  private long mDirtyFlags = -1;

  public ActivityAppBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ActivityAppBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.seldezo.ui.ViewFlipper) bindings[1]
        , (com.seldezo.ui.LinearLayoutEx) bindings[0]
        );
    this.mboundView0 = (com.seldezo.ui.LinearLayoutEx) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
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
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (2 == variableId) {
      setModel((com.seldezo.ui.ToggleStateViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setModel(@Nullable com.seldezo.ui.ToggleStateViewModel Model) {
    // The layout binds no expression, so the variable is only kept for getModel().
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
