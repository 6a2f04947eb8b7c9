// Stand-in for the ColorOS framework's ColorItem (device framework, served by no registry): one app or menu entry of the
// share sheet's grid and menu.
package com.color.widget;

public class ColorItem {
    public interface OnItemClickListener {
        void OnMenuItemClick(int position);
    }
}
