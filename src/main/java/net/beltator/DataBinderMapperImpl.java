package net.beltator;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources.AppDataBinderMapper;

import com.beltator.shared.databinding.ActivityAppBindingImpl;
import com.beltator.shared.databinding.ActivityLocationTrackingBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app module's mapper. It binds the two data-binding layouts whose classes
 * app.resources.AppDataBinderMapper does not list (the main screen and the location tracking
 * screen) and depends on AppDataBinderMapper for the nine it does.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAPP = 1;

  private static final int LAYOUT_ACTIVITYLOCATIONTRACKING = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  private static final HashMap<String, Integer> LAYOUTS_BY_TAG = new HashMap<String, Integer>(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_app, LAYOUT_ACTIVITYAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_location_tracking, LAYOUT_ACTIVITYLOCATIONTRACKING);
    LAYOUTS_BY_TAG.put("layout/activity_app_0", R.layout.activity_app);
    LAYOUTS_BY_TAG.put("layout/activity_location_tracking_0", R.layout.activity_location_tracking);
    LAYOUTS_BY_TAG.put("layout-land/activity_location_tracking_0", R.layout.activity_location_tracking);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYAPP: {
          if ("layout/activity_app_0".equals(tag)) {
            return new ActivityAppBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYLOCATIONTRACKING: {
          // Only the landscape binding class exists; both layouts have the same views, so it
          // binds the portrait one too.
          if ("layout-land/activity_location_tracking_0".equals(tag) || "layout/activity_location_tracking_0".equals(tag)) {
            return new ActivityLocationTrackingBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_location_tracking is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of these layouts has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LAYOUTS_BY_TAG.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    switch (localId) {
      case BR._all: return "_all";
      case BR.item: return "item";
      case BR.model: return "model";
      case BR.viewModel: return "viewModel";
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new AppDataBinderMapper());
    return result;
  }
}
