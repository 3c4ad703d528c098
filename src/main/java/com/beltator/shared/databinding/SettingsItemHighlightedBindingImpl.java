package com.beltator.shared.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seldezo.ui.settings.root.SettingsRootItem;

/**
 * Binding of settings_item_highlighted: slot 1 (tag binding_1) shows the item's title, slot 2 (tag binding_2) its
 * description, hidden when empty; a click on the row opens the item. mDirtyFlags: 0x1 item,
 * 0x2 full rebind.
 */
public class SettingsItemHighlightedBindingImpl extends SettingsItemHighlightedBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  @NonNull
  private final TextView mboundView1;

  @NonNull
  private final TextView mboundView2;

  private long mDirtyFlags = -1;

  public SettingsItemHighlightedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private SettingsItemHighlightedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    this.mboundView0.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettingsRootItem item = mItem;
        if (item != null) {
          item.open(v.getContext());
        }
      }
    });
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (1 == variableId) {
      setItem((SettingsRootItem) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setItem(@Nullable SettingsRootItem Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x3L) == 0) {
      return;
    }
    SettingsRootItem item = mItem;
    String title = item != null ? item.getTitle() : null;
    String description = item != null ? item.getDescription() : null;
    this.mboundView1.setText(title);
    this.mboundView2.setText(description);
    this.mboundView2.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
  }
}
