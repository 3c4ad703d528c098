/*
 * Declares the views of the profile-update layout as final fields, along with a bindable
 * StartShiftViewModel. It also offers static factories that inflate or bind that layout to produce
 * a concrete binding. The constructor only stores the view references it is handed. setViewModel
 * is left to the subclass, which decides how a new view model reaches the views. Every inflate
 * overload ends in inflateInternal with R.layout.activity_profile_update, and bind delegates to
 * the inherited bind with the same layout id.
 */
package com.beltator.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seldezo.ui.ProgressButton;
import com.seldezo.ui.TextViewEx;
import com.seldezo.ui.shareddevicesplugin.StartShiftProfile;
import com.seldezo.ui.shareddevicesplugin.StartShiftViewModel;

import net.beltator.R;

public abstract class ActivityProfileUpdateBinding extends ViewDataBinding {
  @NonNull
  public final ProgressButton button;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextViewEx error;

  @NonNull
  public final TextViewEx label;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final ConstraintLayout plugInRoot;

  @NonNull
  public final StartShiftProfile profile;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Marked bindable so property-change notifications can target it; it stays null until a
   * subclass's setViewModel stores a value.
   */
  @Bindable
  protected StartShiftViewModel mViewModel;

  protected ActivityProfileUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressButton button, EditText editText, TextViewEx error, TextViewEx label,
      Guideline leftGuideline, ConstraintLayout plugInRoot, StartShiftProfile profile,
      Guideline rightGuideline, Toolbar toolbar) {
    // _localFieldCount passes straight to the base class, which sizes its observed-field slots
    // from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.editText = editText;
    this.error = error;
    this.label = label;
    this.leftGuideline = leftGuideline;
    this.plugInRoot = plugInRoot;
    this.profile = profile;
    this.rightGuideline = rightGuideline;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable StartShiftViewModel viewModel);

  @Nullable
  public StartShiftViewModel getViewModel() {
    // Returns null if no view model has been set yet.
    return mViewModel;
  }

  @NonNull
  public static ActivityProfileUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component; with attachToRoot false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityProfileUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The generic argument fixes the return type, so a layout id that yields a different binding
    // class would fail at runtime rather than at compile time.
    return ViewDataBinding.<ActivityProfileUpdateBinding>inflateInternal(inflater, R.layout.activity_profile_update, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent layout parameters apply.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityProfileUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityProfileUpdateBinding>inflateInternal(inflater, R.layout.activity_profile_update, null, false, component);
  }

  public static ActivityProfileUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever binding the inherited bind produces for this layout id to this type.
    return (ActivityProfileUpdateBinding)bind(component, view, R.layout.activity_profile_update);
  }
}
