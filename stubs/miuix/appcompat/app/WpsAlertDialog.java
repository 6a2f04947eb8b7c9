// Stand-in for the MIUIX UI library's alert dialog of the WPS build (Xiaomi's UI library, served by no registry): a
// platform AlertDialog made by its builder, which sets the title, message, buttons, view and single-choice list on it.
package miuix.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class WpsAlertDialog extends AlertDialog {
    private android.widget.CheckBox checkBox;
    private ListView listView;

    /** The list of the dialog's adapter (Builder.setAdapter), else the platform dialog's. */
    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    /** Whether the dialog's check box (Builder.setCheckBox) is checked; false without one. */
    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    protected WpsAlertDialog(Context context) {
        super(context);
    }

    protected WpsAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final WpsAlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
            this.dialog = new WpsAlertDialog(context);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.dialog = new WpsAlertDialog(context, themeResId);
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, context.getText(textId), listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        /** The root that holds a custom content view in the dialog: here the view itself. */
        public static View getRootForCustomView(View view) {
            return view;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        /** The items as a list; a tap tells the listener the row and closes the dialog. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            return setView(list);
        }

        /** The items as a list with one checked row (none for -1); a tap checks the row and tells the listener. */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            if (listener != null) {
                list.setOnItemClickListener((parent, view, position, id) -> listener.onClick(dialog, position));
            }
            return setView(list);
        }

        /** A check box with the text under the message (its state: the dialog's isChecked). */
        public Builder setCheckBox(boolean checked, CharSequence text) {
            dialog.checkBox = new android.widget.CheckBox(context);
            dialog.checkBox.setChecked(checked);
            dialog.checkBox.setText(text);
            return setView(dialog.checkBox);
        }

        /** The adapter's rows as the dialog's list; a tap tells the listener the row. */
        public Builder setAdapter(android.widget.ListAdapter adapter, DialogInterface.OnClickListener listener) {
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            if (listener != null) {
                list.setOnItemClickListener((parent, view, position, id) -> listener.onClick(dialog, position));
            }
            dialog.listView = list;
            return setView(list);
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public WpsAlertDialog create() {
            return dialog;
        }

        public WpsAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
