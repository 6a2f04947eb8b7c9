// Stand-in for the bottom sheet dialog of Flyme's support library (flyme.support.v7, Meizu's UI library that no
// registry serves): AppCompat's alert dialog with a list of items, each in its own colour where one is given, and a
// cancel button where asked.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class ShowAtBottomAlertDialog extends AlertDialog {

    protected ShowAtBottomAlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        /** The items of the string array resource. */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener, boolean showCancel) {
            return setItems(getContext().getResources().getTextArray(itemsId), listener, showCancel, null);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener, boolean showCancel,
                ColorStateList[] itemColors) {
            CharSequence[] shown = new CharSequence[items.length];
            for (int i = 0; i < items.length; i++) {
                shown[i] = items[i];
                if (itemColors != null && i < itemColors.length && itemColors[i] != null && items[i] != null) {
                    SpannableString colored = new SpannableString(items[i]);
                    colored.setSpan(new ForegroundColorSpan(itemColors[i].getDefaultColor()), 0, colored.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shown[i] = colored;
                }
            }
            setItems(shown, listener);
            if (showCancel) {
                setNegativeButton(android.R.string.cancel, null);
            }
            return this;
        }
    }
}
