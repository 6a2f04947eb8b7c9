// Stand-in for the OPLUS framework's OplusFrameworkFactoryImpl (device framework, served by no registry): the
// factory of the framework's OPLUS parts; the host has none to make.
package oplus.android;

public class OplusFrameworkFactoryImpl {
    private static final OplusFrameworkFactoryImpl INSTANCE = new OplusFrameworkFactoryImpl();

    public static Object getInstance() {
        return INSTANCE;
    }
}
