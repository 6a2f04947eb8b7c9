/*
 * View holder for the EmptyItem placeholder; binding only changes its no-mail text view, and only
 * when PlatFormUtilKt.isPadOrJ18() is true.
 */
package com.velberia.mail.ui.recycler.holder;

import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.ui.recycler.item.EmptyItem;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;

public class EmptyViewHolder extends MutiViewHolder<EmptyItem> {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(EmptyItem item) {
        // When the check is true, the no_mail_info text loses all compound drawables and their
        // padding; otherwise the layout defaults stay. The null check tolerates layouts without
        // that view.
        if(PlatFormUtilKt.isPadOrJ18()){
            TextView tv = itemView.findViewById(R.id.no_mail_info);
            if (null != tv){
                tv.setCompoundDrawables(null, null, null, null);
                tv.setCompoundDrawablePadding(0);
            }

        }
    }
}
