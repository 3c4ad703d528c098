package com.beltator.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.beltator.R;

/**
 * Holds the views of activity_start_shift. The guidelines exist only in the portrait layout.
 */
public abstract class ActivityStartShiftBinding extends ViewDataBinding {
  @NonNull
  public final com.seldezo.ui.ProgressButton button;

  @NonNull
  public final android.widget.EditText editText;

  @NonNull
  public final com.seldezo.ui.TextViewEx error;

  @NonNull
  public final com.seldezo.ui.TextViewEx label;

  @Nullable
  public final androidx.constraintlayout.widget.Guideline leftGuideline;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout plugInRoot;

  @NonNull
  public final com.seldezo.ui.shareddevicesplugin.StartShiftProfile profile;

  @Nullable
  public final androidx.constraintlayout.widget.Guideline rightGuideline;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @Bindable
  protected com.seldezo.ui.shareddevicesplugin.StartShiftViewModel mViewModel;

  protected ActivityStartShiftBinding(Object _bindingComponent, View _root, int _localFieldCount, com.seldezo.ui.ProgressButton button, android.widget.EditText editText, com.seldezo.ui.TextViewEx error, com.seldezo.ui.TextViewEx label, androidx.constraintlayout.widget.Guideline leftGuideline, androidx.constraintlayout.widget.ConstraintLayout plugInRoot, com.seldezo.ui.shareddevicesplugin.StartShiftProfile profile, androidx.constraintlayout.widget.Guideline rightGuideline, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.editText = editText;
    this.error = error;
    this.label = label;
    this.leftGuideline = leftGuideline;
    this.plugInRoot = plugInRoot;
    this.profile = profile;
    this.rightGuideline = rightGuideline;
    this.toolbar = toolbar;
  }

  @Nullable
  public com.seldezo.ui.shareddevicesplugin.StartShiftViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable com.seldezo.ui.shareddevicesplugin.StartShiftViewModel viewModel);

  @NonNull
  public static ActivityStartShiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityStartShiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityStartShiftBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityStartShiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityStartShiftBinding>inflateInternal(inflater, R.layout.activity_start_shift, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityStartShiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityStartShiftBinding>inflateInternal(inflater, R.layout.activity_start_shift, null, false, component);
  }

  @Deprecated
  public static ActivityStartShiftBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityStartShiftBinding)bind(component, view, R.layout.activity_start_shift);
  }
}
