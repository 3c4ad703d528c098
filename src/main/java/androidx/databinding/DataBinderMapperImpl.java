package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up by this exact name. It merges the app's mapper, which in
 * turn brings in app.resources.AppDataBinderMapper and the base adapters mapper. The app's mapper
 * is named by its package (MergedDataBinderMapper appends ".DataBinderMapperImpl") and loaded on
 * the first look-up, so this class builds without the binding classes.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("net.beltator");
  }
}
