// Stand-in for Samsung's extended clipboard HTML clip (device framework, served by no registry).
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataHtml extends ClipboardData {
    private CharSequence mHtml;

    public ClipboardDataHtml() {
        super(4);
    }

    public CharSequence getHtml() {
        return mHtml;
    }
}
