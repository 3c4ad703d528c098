/*
 * Typed data-binding handle for the appearance settings screen, tied to the
 * activity_settings_appearance layout. It holds one final reference per view with an id in that
 * layout, plus the bindable SettingsAppearanceViewModel. Callers get an instance through the
 * static inflate or bind helpers. Each helper that takes no component fills in DataBindingUtil's
 * default one and ends in ViewDataBinding's inflate or bind machinery for this layout. setModel is
 * left abstract and is implemented by ActivitySettingsAppearanceBindingImpl.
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

import com.seldezo.ui.ScrollViewEx;
import com.seldezo.ui.SpinnerEx;
import com.seldezo.ui.SwitchEx;
import com.seldezo.ui.settings.appearance.SettingsAppearanceViewModel;

import net.beltator.R;

public abstract class ActivitySettingsAppearanceBinding extends ViewDataBinding {
  @NonNull
  public final ScrollViewEx appearanceScroll;

  @NonNull
  public final SwitchEx fixedOrientationSwitch;

  @NonNull
  public final TextView fontBoostGainLabel;

  @NonNull
  public final SeekBar fontBoostSeekBar;

  @NonNull
  public final TextView fontBoostTitle;

  @NonNull
  public final SpinnerEx languageSpinner;

  @NonNull
  public final TextView languageTitle;

  @NonNull
  public final SpinnerEx themeSpinner;

  @NonNull
  public final TextView themeTitle;

  /**
   * Model slot read by getModel; it stays null until the concrete setModel stores a value.
   */
  @Bindable
  protected SettingsAppearanceViewModel mModel;

  /**
   * Receives views already located and cast by the subclass and stores them as passed. The
   * parameter order is alphabetical by field, not layout order, so the subclass's super call must
   * follow it exactly.
   */
  protected ActivitySettingsAppearanceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollViewEx appearanceScroll, SwitchEx fixedOrientationSwitch,
      TextView fontBoostGainLabel, SeekBar fontBoostSeekBar, TextView fontBoostTitle,
      SpinnerEx languageSpinner, TextView languageTitle, SpinnerEx themeSpinner,
      TextView themeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appearanceScroll = appearanceScroll;
    this.fixedOrientationSwitch = fixedOrientationSwitch;
    this.fontBoostGainLabel = fontBoostGainLabel;
    this.fontBoostSeekBar = fontBoostSeekBar;
    this.fontBoostTitle = fontBoostTitle;
    this.languageSpinner = languageSpinner;
    this.languageTitle = languageTitle;
    this.themeSpinner = themeSpinner;
    this.themeTitle = themeTitle;
  }

  @Nullable
  public SettingsAppearanceViewModel getModel() {
    return mModel;
  }

  /**
   * ActivitySettingsAppearanceBindingImpl implements this by assigning mModel.
   */
  public abstract void setModel(@Nullable SettingsAppearanceViewModel model);

  @NonNull
  public static ActivitySettingsAppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettingsAppearanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: the two-argument form passes a null parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivitySettingsAppearanceBinding bind(@NonNull View view) {
    // The view is expected to be the root of an activity_settings_appearance tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsAppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflation path ends here, with the layout id fixed to activity_settings_appearance.
    return ViewDataBinding.<ActivitySettingsAppearanceBinding>inflateInternal(inflater, R.layout.activity_settings_appearance, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsAppearanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettingsAppearanceBinding>inflateInternal(inflater, R.layout.activity_settings_appearance, null, false, component);
  }

  @Deprecated
  public static ActivitySettingsAppearanceBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Finds or creates the binding for this layout through ViewDataBinding.bind and narrows it to
    // this type.
    return (ActivitySettingsAppearanceBinding)bind(component, view, R.layout.activity_settings_appearance);
  }
}
