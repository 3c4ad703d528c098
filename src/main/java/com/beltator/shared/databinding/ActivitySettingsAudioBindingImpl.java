package com.beltator.shared.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.beltator.R;

/**
 * Binding of activity_settings_audio: the activity wires each view to the model itself.
 */
public class ActivitySettingsAudioBindingImpl extends ActivitySettingsAudioBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root view; the others are the views with ids.
    sViewsWithIds.put(R.id.playbackTitle, 1);
    sViewsWithIds.put(R.id.playbackGainLabel, 2);
    sViewsWithIds.put(R.id.playbackAgcSwitch, 3);
    sViewsWithIds.put(R.id.playbackGainSeekBar, 4);
    sViewsWithIds.put(R.id.recordingTitle, 5);
    sViewsWithIds.put(R.id.recordingGainLabel, 6);
    sViewsWithIds.put(R.id.recordingAgcSwitch, 7);
    sViewsWithIds.put(R.id.recordingGainSeekBar, 8);
    sViewsWithIds.put(R.id.noiseSuppressionSwitch, 9);
    sViewsWithIds.put(R.id.legacyBluetoothTitle, 10);
    sViewsWithIds.put(R.id.legacyBluetoothSpinner, 11);
    sViewsWithIds.put(R.id.smartBluetoothSwitch, 12);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ActivitySettingsAudioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private ActivitySettingsAudioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.seldezo.ui.SpinnerEx) bindings[11]
        , (android.widget.TextView) bindings[10]
        , (com.seldezo.ui.SwitchEx) bindings[9]
        , (com.seldezo.ui.SwitchEx) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.SeekBar) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (com.seldezo.ui.SwitchEx) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.SeekBar) bindings[8]
        , (android.widget.TextView) bindings[5]
        , (com.seldezo.ui.SwitchEx) bindings[12]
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
      setModel((com.seldezo.ui.settings.audio.AudioSettingsViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setModel(@Nullable com.seldezo.ui.settings.audio.AudioSettingsViewModel Model) {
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
