/*
 * Typed binding for the audio settings screen, tied to the activity_settings_audio layout. It
 * holds twelve final view fields and a bindable AudioSettingsViewModel. The views are the playback
 * and recording titles, gain labels, gain seek bars and AGC switches, plus a noise suppression
 * switch, a smart Bluetooth switch, and a legacy Bluetooth spinner with its title. The static
 * inflate and bind overloads without a component fill in DataBindingUtil's default one and
 * delegate to the deprecated overloads. Those call ViewDataBinding with this layout id. setModel
 * is left abstract.
 */
package com.beltator.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seldezo.ui.SpinnerEx;
import com.seldezo.ui.SwitchEx;
import com.seldezo.ui.settings.audio.AudioSettingsViewModel;

import net.beltator.R;

public abstract class ActivitySettingsAudioBinding extends ViewDataBinding {
  @NonNull
  public final SpinnerEx legacyBluetoothSpinner;

  @NonNull
  public final TextView legacyBluetoothTitle;

  @NonNull
  public final SwitchEx noiseSuppressionSwitch;

  @NonNull
  public final SwitchEx playbackAgcSwitch;

  @NonNull
  public final TextView playbackGainLabel;

  @NonNull
  public final SeekBar playbackGainSeekBar;

  @NonNull
  public final TextView playbackTitle;

  @NonNull
  public final SwitchEx recordingAgcSwitch;

  @NonNull
  public final TextView recordingGainLabel;

  @NonNull
  public final SeekBar recordingGainSeekBar;

  @NonNull
  public final TextView recordingTitle;

  @NonNull
  public final SwitchEx smartBluetoothSwitch;

  /**
   * Exposed through getModel; null until setModel stores a model.
   */
  @Bindable
  protected AudioSettingsViewModel mModel;

  /**
   * Parameters follow alphabetical field order. Several share a type, such as the two gain labels
   * and the two gain seek bars, so swapping two arguments would still compile but bind the wrong
   * views.
   */
  protected ActivitySettingsAudioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SpinnerEx legacyBluetoothSpinner, TextView legacyBluetoothTitle,
      SwitchEx noiseSuppressionSwitch, SwitchEx playbackAgcSwitch, TextView playbackGainLabel,
      SeekBar playbackGainSeekBar, TextView playbackTitle, SwitchEx recordingAgcSwitch,
      TextView recordingGainLabel, SeekBar recordingGainSeekBar, TextView recordingTitle,
      SwitchEx smartBluetoothSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.legacyBluetoothSpinner = legacyBluetoothSpinner;
    this.legacyBluetoothTitle = legacyBluetoothTitle;
    this.noiseSuppressionSwitch = noiseSuppressionSwitch;
    this.playbackAgcSwitch = playbackAgcSwitch;
    this.playbackGainLabel = playbackGainLabel;
    this.playbackGainSeekBar = playbackGainSeekBar;
    this.playbackTitle = playbackTitle;
    this.recordingAgcSwitch = recordingAgcSwitch;
    this.recordingGainLabel = recordingGainLabel;
    this.recordingGainSeekBar = recordingGainSeekBar;
    this.recordingTitle = recordingTitle;
    this.smartBluetoothSwitch = smartBluetoothSwitch;
  }

  @Nullable
  public AudioSettingsViewModel getModel() {
    return mModel;
  }

  public abstract void setModel(@Nullable AudioSettingsViewModel model);

  @NonNull
  public static ActivitySettingsAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; with attachToRoot true, the inflated tree is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree is inflated detached from any ViewGroup.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySettingsAudioBinding bind(@NonNull View view) {
    // Binds an existing view tree of this layout using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Shared inflation step; the layout id is fixed, so every overload yields a binding for
    // activity_settings_audio.
    return ViewDataBinding.<ActivitySettingsAudioBinding>inflateInternal(inflater, R.layout.activity_settings_audio, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with a null root and attachToRoot false.
    return ViewDataBinding.<ActivitySettingsAudioBinding>inflateInternal(inflater, R.layout.activity_settings_audio, null, false, component);
  }

  @Deprecated
  public static ActivitySettingsAudioBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrowing cast of ViewDataBinding.bind's result for this layout id.
    return (ActivitySettingsAudioBinding)bind(component, view, R.layout.activity_settings_audio);
  }
}
