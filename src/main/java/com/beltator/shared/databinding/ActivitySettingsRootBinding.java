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
 * Holds the views of activity_settings_root that have ids.
 */
public abstract class ActivitySettingsRootBinding extends ViewDataBinding {
  @NonNull
  public final com.seldezo.ui.RecyclerViewEx recyclerView;

  @Bindable
  protected com.seldezo.ui.settings.root.SettingsRootViewModel mModel;

  protected ActivitySettingsRootBinding(Object _bindingComponent, View _root, int _localFieldCount, com.seldezo.ui.RecyclerViewEx recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @Nullable
  public com.seldezo.ui.settings.root.SettingsRootViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable com.seldezo.ui.settings.root.SettingsRootViewModel model);

  @NonNull
  public static ActivitySettingsRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySettingsRootBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsRootBinding>inflateInternal(inflater, R.layout.activity_settings_root, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsRootBinding>inflateInternal(inflater, R.layout.activity_settings_root, null, false, component);
  }

  @Deprecated
  public static ActivitySettingsRootBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingsRootBinding)bind(component, view, R.layout.activity_settings_root);
  }
}
