// Stand-in for Samsung's extended clipboard HTML fragment clip (device framework, served by no registry): the copied
// fragment the editor hands to the clipboard.
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

public class ClipboardDataHTMLFragment extends ClipboardData {
    private String mFragment;

    public ClipboardDataHTMLFragment() {
        super(4);
    }

    public void SetHTMLFragment(String fragment) {
        mFragment = fragment;
    }
}
