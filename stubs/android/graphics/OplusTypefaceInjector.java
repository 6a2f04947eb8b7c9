// Stand-in for the OPLUS framework's OplusTypefaceInjector (device framework, served by no registry): the host's
// medium UI typeface is the platform's medium sans serif.
package android.graphics;

public class OplusTypefaceInjector {
    public static final Typeface OPLUSUI_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
}
