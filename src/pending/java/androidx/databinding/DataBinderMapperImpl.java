package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up by this exact name. It merges the app's mapper, which in
 * turn brings in app.resources.AppDataBinderMapper and the base adapters mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new net.beltator.DataBinderMapperImpl());
  }
}
