// Stand-in for the Huawei framework's SimpleSwipeListener (huawei.android.widget, the device's UI framework, which no
// registry serves): a SwipeLayout listener that does nothing, for callers to override what they need.
package huawei.android.widget;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
