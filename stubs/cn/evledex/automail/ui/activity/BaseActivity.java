// Stand-in for the base screen of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry): a
// platform Activity with a handler on the main thread for its delayed steps.
package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BaseActivity extends Activity {
    protected final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
