// Stand-in for the OPLUS framework's OplusItem (device framework, served by no registry): one app or menu entry of the
// share sheet's grid and menu.
package com.oplus.widget;

public class OplusItem {
    public interface OnItemClickListener {
        void OnMenuItemClick(int position);
    }
}
