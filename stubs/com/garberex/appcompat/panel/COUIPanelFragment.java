// Stand-in for COUI's COUIPanelFragment (vendor UI library, served by no registry): a fragment shown as the page of
// a bottom-sheet panel; a drag listener hears the panel being dragged.
package com.garberex.appcompat.panel;

import androidx.fragment.app.Fragment;

public class COUIPanelFragment extends Fragment {
    private COUIPanelDragListener panelDragListener;

    public void setPanelDragListener(COUIPanelDragListener listener) {
        panelDragListener = listener;
    }

    public COUIPanelDragListener getPanelDragListener() {
        return panelDragListener;
    }
}
