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
 * Holds the views of activity_settings_notifications that have ids.
 */
public abstract class ActivitySettingsNotificationsBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recycler;

  @Bindable
  protected com.seldezo.ui.settings.notifications.SettingsNotificationsViewModel mModel;

  protected ActivitySettingsNotificationsBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView recycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recycler = recycler;
  }

  @Nullable
  public com.seldezo.ui.settings.notifications.SettingsNotificationsViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable com.seldezo.ui.settings.notifications.SettingsNotificationsViewModel model);

  @NonNull
  public static ActivitySettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySettingsNotificationsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsNotificationsBinding>inflateInternal(inflater, R.layout.activity_settings_notifications, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsNotificationsBinding>inflateInternal(inflater, R.layout.activity_settings_notifications, null, false, component);
  }

  @Deprecated
  public static ActivitySettingsNotificationsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingsNotificationsBinding)bind(component, view, R.layout.activity_settings_notifications);
  }
}
