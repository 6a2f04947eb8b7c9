// Stand-in for the MIUIX UI library's BottomSheetModal (Xiaomi's UI library, served by no registry): Material's
// bottom sheet dialog, whose behaviour is Material's BottomSheetBehavior; a drag handle, when enabled, is a plain bar
// above the content; the dismiss listener is told when the sheet is dismissed.
package miuix.bottomsheet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetModal extends BottomSheetDialog {
    public interface OnDismissListener {
        void onDismiss();
    }

    private final View dragHandle;
    private final LinearLayout container;

    public BottomSheetModal(Activity context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        dragHandle = new View(context);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(Color.GRAY);
        bar.setCornerRadius(2 * density);
        dragHandle.setBackground(bar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = params.bottomMargin = (int) (8 * density);
        container.addView(dragHandle, params);
        dragHandle.setVisibility(View.GONE);
    }

    public BottomSheetModal(Activity context, boolean cancelable) {
        this(context);
        setCancelable(cancelable);
    }

    @Override
    public void setContentView(View view) {
        while (container.getChildCount() > 1) {
            container.removeViewAt(1);
        }
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        super.setContentView(container);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, container, false));
    }

    public void setDragHandleViewEnabled(boolean enabled) {
        dragHandle.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener == null ? null : dialog -> listener.onDismiss());
    }
}
