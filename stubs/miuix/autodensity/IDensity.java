// Stand-in for the MIUIX UI library's IDensity (Xiaomi's UI library, served by no registry): what an application or
// activity answers to the auto-density helper. The WPS application's one member, as it implements it.
package miuix.autodensity;

public interface IDensity {
    /** Whether the auto-density helper adapts this owner's density. */
    boolean b();
}
