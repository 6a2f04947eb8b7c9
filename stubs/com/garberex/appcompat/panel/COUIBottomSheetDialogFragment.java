// Stand-in for COUI's COUIBottomSheetDialogFragment (vendor UI library, served by no registry): a dialog fragment
// that shows a panel fragment in a COUIBottomSheetDialog.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;

public class COUIBottomSheetDialogFragment extends AppCompatDialogFragment {
    private COUIPanelFragment mainPanelFragment;
    private COUIBottomSheetDialog bottomSheetDialog;
    private final int panelId = View.generateViewId();

    public void setMainPanelFragment(COUIPanelFragment fragment) {
        mainPanelFragment = fragment;
    }

    public COUIBottomSheetDialog getBottomSheetDialog() {
        return bottomSheetDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bottomSheetDialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setId(panelId);
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainPanelFragment != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(panelId, mainPanelFragment).commitNow();
        }
        if (mainPanelFragment != null && bottomSheetDialog != null) {
            bottomSheetDialog.setPanelDragListener(
                    () -> mainPanelFragment.getPanelDragListener() != null
                            && mainPanelFragment.getPanelDragListener().onDragWhileEditing());
            bottomSheetDialog.setOnKeyListener((dialog, keyCode, event) ->
                    mainPanelFragment.getDialogOnKeyListener() != null
                            && mainPanelFragment.getDialogOnKeyListener().onKey(dialog, keyCode, event));
            if (mainPanelFragment.getOutSideViewOnTouchListener() != null) {
                bottomSheetDialog.setOutSideViewTouchListener(mainPanelFragment.getOutSideViewOnTouchListener());
            }
            bottomSheetDialog.setOnShowListener(dialog -> mainPanelFragment.onShow(true));
        }
    }
}
