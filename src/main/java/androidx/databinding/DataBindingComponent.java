package androidx.databinding;

/**
 * The component that data binding hands to the bindings; every binding adapter of this program is
 * static, so it supplies no adapter instances.
 */
public interface DataBindingComponent {
}
