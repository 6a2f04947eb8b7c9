package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; it hands on to the program's own mapper,
 * which brings in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.android.email.DataBinderMapperImpl());
  }
}
