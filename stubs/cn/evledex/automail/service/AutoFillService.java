// Stand-in for the form filler of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry), which
// types the activated account into the mail client's setup page while the float window shows. This host fills nothing,
// so the end of the float window ends nothing here.
package cn.evledex.automail.service;

import android.content.Context;

public final class AutoFillService {
    private AutoFillService() {
    }

    public static void onFloatWindowClosed(Context context) {
        cn.evledex.automail.log.Logger.debug("float window closed");
    }
}
