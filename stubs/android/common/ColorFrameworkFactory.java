// Stand-in for the ColorOS framework's ColorFrameworkFactory (device framework, served by no registry): the factory
// of the framework's ColorOS parts; the host has none to make.
package android.common;

public class ColorFrameworkFactory {
    private static final ColorFrameworkFactory INSTANCE = new ColorFrameworkFactory();

    public static ColorFrameworkFactory getInstance() {
        return INSTANCE;
    }
}
