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

    /** The newest clip of the format: none here. */
    public android.sec.clipboard.data.ClipboardData getData(Context context, int format) {
        return null;
    }

    /** Shows the clipboard panel, whose pick goes to the callback: there is none here, so false. */
    public boolean getData(Context context, int format, IClipboardDataPasteEvent callback) {
        return false;
    }

    /** Tells an open clipboard panel the editor's format and callback: none is open here. */
    public void updateData(int format, IClipboardDataPasteEvent callback) {
    }

    /** Keeps a clip: not held here, so false. */
    public boolean setData(Context context, android.sec.clipboard.data.ClipboardData data) {
        return false;
    }
}
