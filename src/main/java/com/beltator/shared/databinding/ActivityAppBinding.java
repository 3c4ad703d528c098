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
 * Holds the main screen views of activity_app; MainActivity sets the model and looks the rest up by id.
 */
public abstract class ActivityAppBinding extends ViewDataBinding {
  @NonNull
  public final com.seldezo.ui.ViewFlipper flipper;

  @NonNull
  public final com.seldezo.ui.LinearLayoutEx root;

  @Bindable
  protected com.seldezo.ui.ToggleStateViewModel mModel;

  protected ActivityAppBinding(Object _bindingComponent, View _root, int _localFieldCount, com.seldezo.ui.ViewFlipper flipper, com.seldezo.ui.LinearLayoutEx root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flipper = flipper;
    this.root = root;
  }

  @Nullable
  public com.seldezo.ui.ToggleStateViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable com.seldezo.ui.ToggleStateViewModel model);

  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityAppBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAppBinding>inflateInternal(inflater, R.layout.activity_app, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityAppBinding>inflateInternal(inflater, R.layout.activity_app, null, false, component);
  }

  @Deprecated
  public static ActivityAppBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAppBinding)bind(component, view, R.layout.activity_app);
  }
}
