// Stand-in for the OPLUS framework's OplusHansFreezeManager (device framework, served by no registry): the app freeze
// service; the host freezes no apps.
package com.oplus.app;

public class OplusHansFreezeManager {
    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }
}
