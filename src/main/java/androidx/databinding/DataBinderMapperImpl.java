package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; it hands on to the program's own mapper
 * (com.android.email.DataBinderMapperImpl, found by its package on the first lookup), which brings
 * in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.android.email");
  }
}
