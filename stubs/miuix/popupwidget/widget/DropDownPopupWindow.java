// Stand-in for the MIUIX UI library's DropDownPopupWindow (Xiaomi's UI library, served by no registry): a drop-down
// shown under its anchor, on the platform's PopupWindow; its list controller gives it a ListView as content. Showing
// and dismissing are reported to its callback, and the dismissal to its controller.
package miuix.popupwidget.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

public class DropDownPopupWindow {
    public interface Controller {
        void onDismiss();
    }

    public interface DropDownCallback {
        void onShow();

        void onDismiss();
    }

    private final Context context;
    private final PopupWindow window;
    private DropDownCallback callback;
    private Controller controller;
    private View anchor;

    public DropDownPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        window = new PopupWindow(context, attrs, defStyleAttr);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setFocusable(true);
        window.setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
            }
            if (controller != null) {
                controller.onDismiss();
            }
        });
    }

    public void setDropDownCallback(DropDownCallback callback) {
        this.callback = callback;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void show() {
        if (anchor == null || window.isShowing()) {
            return;
        }
        window.showAsDropDown(anchor);
        if (callback != null) {
            callback.onShow();
        }
    }

    public void dismiss() {
        window.dismiss();
    }

    /** Makes the drop-down's content a list. */
    public static class ListController {
        private final ListView listView;

        public ListController(DropDownPopupWindow popup) {
            listView = new ListView(popup.context);
            popup.window.setContentView(listView);
        }

        public ListView getListView() {
            return listView;
        }
    }
}
