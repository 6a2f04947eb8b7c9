// Stand-in for the OPLUS framework's OplusKeyEventManager (device framework, served by no registry): hands key
// events to observers; the host sends none.
package android.os;

import android.view.KeyEvent;

public class OplusKeyEventManager {
    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }
}
