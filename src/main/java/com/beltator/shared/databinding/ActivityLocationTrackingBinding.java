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
 * Holds the views of activity_location_tracking. The guidelines exist only in the portrait layout, so a landscape binding passes null for them.
 */
public abstract class ActivityLocationTrackingBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button button;

  @NonNull
  public final com.seldezo.ui.TextViewEx description;

  @NonNull
  public final com.airbnb.lottie.LottieAnimationView illustration;

  @Nullable
  public final androidx.constraintlayout.widget.Guideline leftGuideline;

  @NonNull
  public final com.seldezo.ui.TextViewEx message;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout plugInRoot;

  @Nullable
  public final androidx.constraintlayout.widget.Guideline rightGuideline;

  @NonNull
  public final android.widget.ScrollView scrollview;

  @NonNull
  public final com.seldezo.ui.TextViewEx title;

  @Bindable
  protected com.seldezo.ui.locationtracking.LocationTrackingViewModel mViewModel;

  protected ActivityLocationTrackingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button button, com.seldezo.ui.TextViewEx description, com.airbnb.lottie.LottieAnimationView illustration, androidx.constraintlayout.widget.Guideline leftGuideline, com.seldezo.ui.TextViewEx message, androidx.constraintlayout.widget.ConstraintLayout plugInRoot, androidx.constraintlayout.widget.Guideline rightGuideline, android.widget.ScrollView scrollview, com.seldezo.ui.TextViewEx title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.description = description;
    this.illustration = illustration;
    this.leftGuideline = leftGuideline;
    this.message = message;
    this.plugInRoot = plugInRoot;
    this.rightGuideline = rightGuideline;
    this.scrollview = scrollview;
    this.title = title;
  }

  @Nullable
  public com.seldezo.ui.locationtracking.LocationTrackingViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable com.seldezo.ui.locationtracking.LocationTrackingViewModel viewModel);

  @NonNull
  public static ActivityLocationTrackingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLocationTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityLocationTrackingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLocationTrackingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLocationTrackingBinding>inflateInternal(inflater, R.layout.activity_location_tracking, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityLocationTrackingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityLocationTrackingBinding>inflateInternal(inflater, R.layout.activity_location_tracking, null, false, component);
  }

  @Deprecated
  public static ActivityLocationTrackingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLocationTrackingBinding)bind(component, view, R.layout.activity_location_tracking);
  }
}
