package com.beltator.shared.databinding;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.seldezo.ui.shareddevicesplugin.OnBitmapChangeListener;
import com.seldezo.ui.shareddevicesplugin.StartShiftViewModel;

import net.beltator.R;

/**
 * Binding of activity_start_shift: the label shows the name tip, the edit field the name (its
 * edits go back to the view model), the error line the name error, the button the start text
 * and progress, and the profile picture the chosen image (a new picture goes back too).
 * mDirtyFlags: bits 0 to 6 are the seven observed LiveData (local field ids), 0x80 a new view
 * model, 0x100 a full rebind.
 */
public class ActivityStartShiftBindingImpl extends ActivityStartShiftBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.plugInRoot, 0);
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.profile, 2);
    sViewsWithIds.put(R.id.label, 3);
    sViewsWithIds.put(R.id.editText, 4);
    sViewsWithIds.put(R.id.error, 5);
    sViewsWithIds.put(R.id.button, 6);
    sViewsWithIds.put(R.id.leftGuideline, 7);
    sViewsWithIds.put(R.id.rightGuideline, 8);
  }

  private long mDirtyFlags = -1;

  public ActivityStartShiftBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityStartShiftBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 7
        , (com.seldezo.ui.ProgressButton) bindings[6]
        , (android.widget.EditText) bindings[4]
        , (com.seldezo.ui.TextViewEx) bindings[5]
        , (com.seldezo.ui.TextViewEx) bindings[3]
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.seldezo.ui.shareddevicesplugin.StartShiftProfile) bindings[2]
        , (androidx.constraintlayout.widget.Guideline) bindings[8]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    this.plugInRoot.setTag(null);
    setRootTag(root);
    this.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StartShiftViewModel model = mViewModel;
        if (model != null) {
          model.submit();
        }
      }
    });
    this.editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        StartShiftViewModel model = mViewModel;
        if (model != null) {
          model.setName(s.toString());
        }
      }
    });
    this.profile.addListener(new OnBitmapChangeListener() {
      @Override
      public void onBitmapChange(@Nullable Bitmap bitmap) {
        StartShiftViewModel model = mViewModel;
        if (model != null && bitmap != currentImage) {
          currentImage = bitmap;
          model.setImage(bitmap);
        }
      }
    });
    invalidateAll();
  }

  /** The picture last shown or picked, so showing it does not send it back to the model. */
  private Bitmap currentImage;

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x100L;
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
    if (3 == variableId) {
      setViewModel((StartShiftViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable StartShiftViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x80L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (fieldId == 0 && localFieldId >= 0 && localFieldId < 7) {
      synchronized(this) {
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Nullable
  private <T> T observe(int localFieldId, @Nullable LiveData<T> data) {
    updateLiveDataRegistration(localFieldId, data);
    return data != null ? data.getValue() : null;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if (dirtyFlags == 0) {
      return;
    }
    StartShiftViewModel model = mViewModel;
    CharSequence tip = observe(0, model != null ? model.getNameTip() : null);
    CharSequence hint = observe(1, model != null ? model.getNameHint() : null);
    String name = observe(2, model != null ? model.getNameDisplay() : null);
    CharSequence nameError = observe(3, model != null ? model.getNameText() : null);
    CharSequence buttonText = observe(4, model != null ? model.getButtonText() : null);
    Boolean connecting = observe(5, model != null ? model.getConnectionState() : null);
    Bitmap image = observe(6, model != null ? model.getImageState() : null);

    this.label.setText(tip);
    this.editText.setHint(hint);
    // Only a different name is written, so typing is not interrupted by its own echo.
    if (name != null && !TextUtils.equals(name, this.editText.getText())) {
      this.editText.setText(name);
      this.editText.setSelection(this.editText.length());
    }
    this.error.setText(nameError);
    this.error.setVisibility(TextUtils.isEmpty(nameError) ? View.GONE : View.VISIBLE);
    this.button.setText(buttonText);
    this.button.setShowProgress(Boolean.TRUE.equals(connecting));
    this.button.setEnabled(!Boolean.TRUE.equals(connecting));
    if (image != currentImage) {
      currentImage = image;
      this.profile.setBitmap(image);
    }
  }
}
