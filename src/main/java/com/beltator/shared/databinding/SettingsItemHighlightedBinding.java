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
 * Binding base of settings_item_highlighted, a highlighted entry of the settings root list.
 */
public abstract class SettingsItemHighlightedBinding extends ViewDataBinding {
  @Bindable
  protected com.seldezo.ui.settings.root.SettingsRootItem mItem;

  protected SettingsItemHighlightedBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Nullable
  public com.seldezo.ui.settings.root.SettingsRootItem getItem() {
    return mItem;
  }

  public abstract void setItem(@Nullable com.seldezo.ui.settings.root.SettingsRootItem item);

  @NonNull
  public static SettingsItemHighlightedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SettingsItemHighlightedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static SettingsItemHighlightedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SettingsItemHighlightedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingsItemHighlightedBinding>inflateInternal(inflater, R.layout.settings_item_highlighted, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SettingsItemHighlightedBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<SettingsItemHighlightedBinding>inflateInternal(inflater, R.layout.settings_item_highlighted, null, false, component);
  }

  @Deprecated
  public static SettingsItemHighlightedBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsItemHighlightedBinding)bind(component, view, R.layout.settings_item_highlighted);
  }
}
