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
 * Holds the views of activity_settings_history that have ids.
 */
public abstract class ActivitySettingsHistoryBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recycler;

  @Bindable
  protected androidx.lifecycle.ViewModel mModel;

  protected ActivitySettingsHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView recycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recycler = recycler;
  }

  @Nullable
  public androidx.lifecycle.ViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable androidx.lifecycle.ViewModel model);

  @NonNull
  public static ActivitySettingsHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySettingsHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsHistoryBinding>inflateInternal(inflater, R.layout.activity_settings_history, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsHistoryBinding>inflateInternal(inflater, R.layout.activity_settings_history, null, false, component);
  }

  @Deprecated
  public static ActivitySettingsHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingsHistoryBinding)bind(component, view, R.layout.activity_settings_history);
  }
}
