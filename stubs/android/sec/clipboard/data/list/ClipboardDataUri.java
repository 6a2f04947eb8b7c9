// Stand-in for Samsung's extended clipboard uri clip (device framework, served by no registry).
package android.sec.clipboard.data.list;

import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataUri extends ClipboardData {
    private Uri mUri;
    private boolean mImage;

    public ClipboardDataUri() {
        super(5);
    }

    public Uri GetUri() {
        return mUri;
    }

    public boolean isImagefile() {
        return mImage;
    }
}
