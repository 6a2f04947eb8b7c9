// Stand-in for MIUI's external ApplicationDelegate (Xiaomi's framework, served by no registry): the application that
// a MIUI external application hands its start to. It is an Application of its own, attached to the same base context.
package miui.external;

import android.content.Context;

public class ApplicationDelegate extends android.app.Application {

    void attach(Context base) {
        attachBaseContext(base);
    }
}
