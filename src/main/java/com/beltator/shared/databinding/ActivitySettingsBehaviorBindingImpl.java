package com.beltator.shared.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.beltator.R;

/**
 * Binding of activity_settings_behavior: the activity wires each view to the model itself.
 */
public class ActivitySettingsBehaviorBindingImpl extends ActivitySettingsBehaviorBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root view; the others are the views with ids.
    sViewsWithIds.put(R.id.autoStartSwitch, 1);
    sViewsWithIds.put(R.id.activateContactTitle, 2);
    sViewsWithIds.put(R.id.activateContactSpinner, 3);
    sViewsWithIds.put(R.id.showOnIncomingSwitch, 4);
    sViewsWithIds.put(R.id.wakeOnIncomingSwitch, 5);
    sViewsWithIds.put(R.id.autoBusyOnSilentSwitch, 6);
    sViewsWithIds.put(R.id.autoAvailableOnSendSwitch, 7);
    sViewsWithIds.put(R.id.saveCameraPhotosSwitch, 8);
    sViewsWithIds.put(R.id.useSystemCameraSwitch, 9);
    sViewsWithIds.put(R.id.pushNotificationsGroup, 10);
    sViewsWithIds.put(R.id.pushNotificationsSwitch, 11);
    sViewsWithIds.put(R.id.startOnIncomingAudioSwitch, 12);
    sViewsWithIds.put(R.id.alwaysOn, 13);
    sViewsWithIds.put(R.id.workingInBackgroundGroup, 14);
    sViewsWithIds.put(R.id.batteryOptimizationsGroup, 15);
    sViewsWithIds.put(R.id.batteryOptimizationsWarning, 16);
    sViewsWithIds.put(R.id.batteryOptimizationsButton, 17);
    sViewsWithIds.put(R.id.drawOverlaysGroup, 18);
    sViewsWithIds.put(R.id.drawOverlaysWarning, 19);
    sViewsWithIds.put(R.id.drawOverlaysButton, 20);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ActivitySettingsBehaviorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
  }

  private ActivitySettingsBehaviorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.seldezo.ui.SpinnerEx) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (com.seldezo.ui.SwitchEx) bindings[13]
        , (com.seldezo.ui.SwitchEx) bindings[7]
        , (com.seldezo.ui.SwitchEx) bindings[6]
        , (com.seldezo.ui.SwitchEx) bindings[1]
        , (android.widget.Button) bindings[17]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.TextView) bindings[16]
        , (android.widget.Button) bindings[20]
        , (android.widget.LinearLayout) bindings[18]
        , (android.widget.TextView) bindings[19]
        , (android.widget.LinearLayout) bindings[10]
        , (com.seldezo.ui.SwitchEx) bindings[11]
        , (com.seldezo.ui.SwitchEx) bindings[8]
        , (com.seldezo.ui.SwitchEx) bindings[4]
        , (com.seldezo.ui.SwitchEx) bindings[12]
        , (com.seldezo.ui.SwitchEx) bindings[9]
        , (com.seldezo.ui.SwitchEx) bindings[5]
        , (android.widget.LinearLayout) bindings[14]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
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
      setModel((com.seldezo.ui.settings.behavior.BehaviorSettingsViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setModel(@Nullable com.seldezo.ui.settings.behavior.BehaviorSettingsViewModel Model) {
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
