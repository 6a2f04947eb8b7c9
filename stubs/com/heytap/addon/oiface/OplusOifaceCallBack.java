// Stand-in for the HeyTap add-on SDK's OplusOifaceCallBack (served by no registry): the app's listener for the game
// and performance events of the OIface service; the host sends none.
package com.heytap.addon.oiface;

public interface OplusOifaceCallBack {
    void onGameStatusChanged(String gameStatus, String packageName);

    void onGameJitter(String gameName, int jitterInfo);

    void onSystemNotify(String systemName);

    void onThermalStatusChanged(String packageName);

    void onHyperBoostInfo(String pkg, int func, int err);

    void onTGPAInfo(String pkg, int func, int err);

    void onEngineBoostINfo(String pkg, int func, int err);

    void onOifaceGeneralInfo(String pkg, int func, int err, int error);

    void onNetworkChanged(String info, int type);

    String onGPANotification(String valueString);

    String onFBNotification(int type);
}
