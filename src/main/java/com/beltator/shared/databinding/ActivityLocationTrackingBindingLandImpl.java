/*
 * Connects a LocationTrackingViewModel to a layout with a title, message, description and button.
 * It keeps those three text views and the button label in step with four LiveData<String> values
 * and passes button clicks on to the view model. Changes are recorded as bits in mDirtyFlags: one
 * bit per LiveData, one for a new view model and one for a full refresh. setViewModel,
 * invalidateAll and the LiveData change handlers only set bits and ask for a rebind.
 * executeBindings later takes the bits, re-registers the LiveData that may have changed and pushes
 * their current values into the views.
 */
package com.beltator.shared.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.beltator.shared.binding.callback.ClickCallbackListener;

import net.beltator.R;

public class ActivityLocationTrackingBindingLandImpl extends ActivityLocationTrackingBinding implements ClickCallbackListener.ClickCallback {

    /**
     * Stays null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to their slots in the bindings array; slots 5 to 7 are found by id here,
        // while slots 0 to 4 are the views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.plugInRoot, 5);
        sViewsWithIds.put(R.id.illustration, 6);
        sViewsWithIds.put(R.id.scrollview, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public ActivityLocationTrackingBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 is the length of the bindings array, covering slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityLocationTrackingBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the count of observed local fields, matching the LiveData slots 0 to 3 handled
        // in onFieldChange; two view slots are passed as null because this bindings array holds no
        // view for them.
        super(bindingComponent, root, 4
            , (android.widget.Button) bindings[4]
            , (com.seldezo.ui.TextViewEx) bindings[3]
            , (com.airbnb.lottie.LottieAnimationView) bindings[6]
            , null
            , (com.seldezo.ui.TextViewEx) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , null
            , (android.widget.ScrollView) bindings[7]
            , (com.seldezo.ui.TextViewEx) bindings[1]
            );
        // Clears the tags mapBindings used to locate these views so they hold no stale marker once
        // bound.
        this.button.setTag(null);
        this.description.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.message.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new com.beltator.shared.binding.callback.ClickCallbackListener(this, 1);
        // Replaces the all-ones initial value of mDirtyFlags with the full-refresh bit, so the
        // first executeBindings reads every LiveData and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR'd, because 0x20 is in every mask executeBindings tests,
                // so all views are refreshed whatever bits were pending.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit is waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the variable id bound to viewModel; any other id leaves everything untouched and
        // returns false so the caller knows it was not consumed.
        if (3 == variableId) {
            setViewModel((com.seldezo.ui.locationtracking.LocationTrackingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.seldezo.ui.locationtracking.LocationTrackingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is in all four text masks, so a new view model makes every LiveData be fetched
            // again from it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 button, 1 message, 2
        // title, 3 description; unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelButton((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMessage((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDescription((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelButton(androidx.lifecycle.LiveData<java.lang.String> ViewModelButton, int fieldId) {
        // A fieldId of 0 means the LiveData value itself changed; any other id is ignored and
        // reports no change.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessage(androidx.lifecycle.LiveData<java.lang.String> ViewModelMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDescription(androidx.lifecycle.LiveData<java.lang.String> ViewModelDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so a change that arrives while views are
        // updated sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDescriptionGet = null;
        java.lang.String viewModelButtonGet = null;
        java.lang.String viewModelMessageGet = null;
        java.lang.String viewModelTitleGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelButton = null;
        com.seldezo.ui.locationtracking.LocationTrackingViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelMessage = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelDescription = null;

        // 0x3f is the union of all six bits, so this block is skipped only when nothing is dirty.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Each mask is the field's own bit plus 0x10 and 0x20; for example, a message-only
            // change gives flags 0x2, and 0x2 & 0x31 is 0 while 0x2 & 0x32 is 0x2, so only the
            // message is read and set.
            if ((dirtyFlags & 0x31L) != 0) {
                    // read viewModel != null ? viewModel.getButton() : null
                    viewModelButton = ((viewModel != null) ? viewModel.getButton() : null);

                    // Moves observation of slot 0 onto the current LiveData, or drops it when the
                    // view model or its LiveData is null.
                    updateLiveDataRegistration(0, viewModelButton);


                // With no view model or no LiveData the value stays null, so the view's text is
                // set to null.
                if (viewModelButton != null) {
                    // read viewModel.getButton().getValue()
                    viewModelButtonGet = viewModelButton.getValue();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                    // read viewModel != null ? viewModel.getMessage() : null
                    viewModelMessage = ((viewModel != null) ? viewModel.getMessage() : null);

                    updateLiveDataRegistration(1, viewModelMessage);


                if (viewModelMessage != null) {
                    // read viewModel.getMessage().getValue()
                    viewModelMessageGet = viewModelMessage.getValue();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                    // read viewModel != null ? viewModel.getTitle() : null
                    viewModelTitle = ((viewModel != null) ? viewModel.getTitle() : null);

                    updateLiveDataRegistration(2, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.getTitle().getValue()
                    viewModelTitleGet = viewModelTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                    // read viewModel != null ? viewModel.getDescription() : null
                    viewModelDescription = ((viewModel != null) ? viewModel.getDescription() : null);

                    updateLiveDataRegistration(3, viewModelDescription);


                if (viewModelDescription != null) {
                    // read viewModel.getDescription().getValue()
                    viewModelDescriptionGet = viewModelDescription.getValue();
                }
            }
        }
        // The listener is attached only on a full refresh, not when the view model is replaced,
        // since the click handler reads mViewModel at click time.
        if ((dirtyFlags & 0x20L) != 0) {

            this.button.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, viewModelButtonGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, viewModelDescriptionGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, viewModelMessageGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitleGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.seldezo.ui.locationtracking.LocationTrackingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // mViewModel is read once into a local, so a click arriving before any view model is set
        // does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onButtonClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
