// Stand-in for Samsung's extended clipboard image clip (device framework, served by no registry): the image's file.
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataBitmap extends ClipboardData {
    private String mPath;

    public ClipboardDataBitmap() {
        super(3);
    }

    public String GetBitmapPath() {
        return mPath;
    }
}
