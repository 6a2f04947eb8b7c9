// Stand-in for Samsung's extended clipboard (android.sec.clipboard.ClipboardExManager, device framework, served by no
// registry). This host has no extended clipboard: isEnabled is false, so callers use the platform's ClipboardManager,
// and no data of any type is held.
package android.sec.clipboard;

import android.content.Context;

public class ClipboardExManager {

    public static boolean isEnabled() {
        return false;
    }

    public boolean hasData(Context context, int format) {
        return false;
    }
}
