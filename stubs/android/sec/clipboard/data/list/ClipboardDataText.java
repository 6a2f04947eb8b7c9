// Stand-in for Samsung's extended clipboard text clip (device framework, served by no registry).
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataText extends ClipboardData {
    private CharSequence mText;

    public ClipboardDataText() {
        super(2);
    }

    public CharSequence GetText() {
        return mText;
    }
}
