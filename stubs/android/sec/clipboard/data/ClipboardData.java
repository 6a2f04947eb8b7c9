// Stand-in for Samsung's extended clipboard data (android.sec.clipboard.data.ClipboardData, device framework, served by
// no registry): a clip and its format (2 text, 3 bitmap, 4 HTML, 5 uri, as the callers read them).
package android.sec.clipboard.data;

public class ClipboardData {
    private final int mFormat;

    protected ClipboardData(int format) {
        mFormat = format;
    }

    public int getFormat() {
        return mFormat;
    }
}
