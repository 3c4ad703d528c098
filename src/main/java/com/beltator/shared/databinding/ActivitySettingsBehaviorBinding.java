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
 * Holds the views of activity_settings_behavior that have ids.
 */
public abstract class ActivitySettingsBehaviorBinding extends ViewDataBinding {
  @NonNull
  public final com.seldezo.ui.SpinnerEx activateContactSpinner;

  @NonNull
  public final android.widget.TextView activateContactTitle;

  @NonNull
  public final com.seldezo.ui.SwitchEx alwaysOn;

  @NonNull
  public final com.seldezo.ui.SwitchEx autoAvailableOnSendSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx autoBusyOnSilentSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx autoStartSwitch;

  @NonNull
  public final android.widget.Button batteryOptimizationsButton;

  @NonNull
  public final android.widget.LinearLayout batteryOptimizationsGroup;

  @NonNull
  public final android.widget.TextView batteryOptimizationsWarning;

  @NonNull
  public final android.widget.Button drawOverlaysButton;

  @NonNull
  public final android.widget.LinearLayout drawOverlaysGroup;

  @NonNull
  public final android.widget.TextView drawOverlaysWarning;

  @NonNull
  public final android.widget.LinearLayout pushNotificationsGroup;

  @NonNull
  public final com.seldezo.ui.SwitchEx pushNotificationsSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx saveCameraPhotosSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx showOnIncomingSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx startOnIncomingAudioSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx useSystemCameraSwitch;

  @NonNull
  public final com.seldezo.ui.SwitchEx wakeOnIncomingSwitch;

  @NonNull
  public final android.widget.LinearLayout workingInBackgroundGroup;

  @Bindable
  protected com.seldezo.ui.settings.behavior.BehaviorSettingsViewModel mModel;

  protected ActivitySettingsBehaviorBinding(Object _bindingComponent, View _root, int _localFieldCount, com.seldezo.ui.SpinnerEx activateContactSpinner, android.widget.TextView activateContactTitle, com.seldezo.ui.SwitchEx alwaysOn, com.seldezo.ui.SwitchEx autoAvailableOnSendSwitch, com.seldezo.ui.SwitchEx autoBusyOnSilentSwitch, com.seldezo.ui.SwitchEx autoStartSwitch, android.widget.Button batteryOptimizationsButton, android.widget.LinearLayout batteryOptimizationsGroup, android.widget.TextView batteryOptimizationsWarning, android.widget.Button drawOverlaysButton, android.widget.LinearLayout drawOverlaysGroup, android.widget.TextView drawOverlaysWarning, android.widget.LinearLayout pushNotificationsGroup, com.seldezo.ui.SwitchEx pushNotificationsSwitch, com.seldezo.ui.SwitchEx saveCameraPhotosSwitch, com.seldezo.ui.SwitchEx showOnIncomingSwitch, com.seldezo.ui.SwitchEx startOnIncomingAudioSwitch, com.seldezo.ui.SwitchEx useSystemCameraSwitch, com.seldezo.ui.SwitchEx wakeOnIncomingSwitch, android.widget.LinearLayout workingInBackgroundGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activateContactSpinner = activateContactSpinner;
    this.activateContactTitle = activateContactTitle;
    this.alwaysOn = alwaysOn;
    this.autoAvailableOnSendSwitch = autoAvailableOnSendSwitch;
    this.autoBusyOnSilentSwitch = autoBusyOnSilentSwitch;
    this.autoStartSwitch = autoStartSwitch;
    this.batteryOptimizationsButton = batteryOptimizationsButton;
    this.batteryOptimizationsGroup = batteryOptimizationsGroup;
    this.batteryOptimizationsWarning = batteryOptimizationsWarning;
    this.drawOverlaysButton = drawOverlaysButton;
    this.drawOverlaysGroup = drawOverlaysGroup;
    this.drawOverlaysWarning = drawOverlaysWarning;
    this.pushNotificationsGroup = pushNotificationsGroup;
    this.pushNotificationsSwitch = pushNotificationsSwitch;
    this.saveCameraPhotosSwitch = saveCameraPhotosSwitch;
    this.showOnIncomingSwitch = showOnIncomingSwitch;
    this.startOnIncomingAudioSwitch = startOnIncomingAudioSwitch;
    this.useSystemCameraSwitch = useSystemCameraSwitch;
    this.wakeOnIncomingSwitch = wakeOnIncomingSwitch;
    this.workingInBackgroundGroup = workingInBackgroundGroup;
  }

  @Nullable
  public com.seldezo.ui.settings.behavior.BehaviorSettingsViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable com.seldezo.ui.settings.behavior.BehaviorSettingsViewModel model);

  @NonNull
  public static ActivitySettingsBehaviorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsBehaviorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySettingsBehaviorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsBehaviorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsBehaviorBinding>inflateInternal(inflater, R.layout.activity_settings_behavior, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsBehaviorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsBehaviorBinding>inflateInternal(inflater, R.layout.activity_settings_behavior, null, false, component);
  }

  @Deprecated
  public static ActivitySettingsBehaviorBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettingsBehaviorBinding)bind(component, view, R.layout.activity_settings_behavior);
  }
}
