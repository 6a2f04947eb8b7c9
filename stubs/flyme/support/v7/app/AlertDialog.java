// Stand-in for the alert dialog of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AppCompat's alert dialog and its builder, which the Meizu build's dialogs use as they are. The builder's
// create() and show() answer a Flyme dialog that stands for the AppCompat dialog the builder made: what its callers
// do to it (show, dismiss, buttons, listeners, window) is done to that dialog.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {

    /** The dialog a builder made, which this one stands for; null for a dialog made directly. */
    private final androidx.appcompat.app.AlertDialog built;

    protected AlertDialog(Context context) {
        super(context);
        built = null;
    }

    AlertDialog(androidx.appcompat.app.AlertDialog built) {
        super(built.getContext());
        this.built = built;
    }

    @Override
    public void show() {
        if (built != null) built.show(); else super.show();
    }

    @Override
    public void dismiss() {
        if (built != null) built.dismiss(); else super.dismiss();
    }

    @Override
    public void hide() {
        if (built != null) built.hide(); else super.hide();
    }

    @Override
    public <T extends android.view.View> T findViewById(int id) {
        return built != null ? built.findViewById(id) : super.findViewById(id);
    }

    @Override
    public void cancel() {
        if (built != null) built.cancel(); else super.cancel();
    }

    @Override
    public boolean isShowing() {
        return built != null ? built.isShowing() : super.isShowing();
    }

    @Override
    public void setCancelable(boolean flag) {
        if (built != null) built.setCancelable(flag); else super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        if (built != null) built.setCanceledOnTouchOutside(cancel); else super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (built != null) built.setOnDismissListener(listener); else super.setOnDismissListener(listener);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (built != null) built.setOnCancelListener(listener); else super.setOnCancelListener(listener);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        if (built != null) built.setOnShowListener(listener); else super.setOnShowListener(listener);
    }

    @Override
    public Button getButton(int whichButton) {
        return built != null ? built.getButton(whichButton) : super.getButton(whichButton);
    }

    @Override
    public ListView getListView() {
        return built != null ? built.getListView() : super.getListView();
    }

    @Override
    public Window getWindow() {
        return built != null ? built.getWindow() : super.getWindow();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (built != null) built.setTitle(title); else super.setTitle(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (built != null) built.setMessage(message); else super.setMessage(message);
    }

    public static class Builder extends androidx.appcompat.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        // The setters answer this builder as Flyme's, so that a chain of them ends in Flyme's create() or show().

        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            super.setMessage(messageId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setIcon(int iconId) {
            super.setIcon(iconId);
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        @Override
        public AlertDialog create() {
            return new AlertDialog(super.create());
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
