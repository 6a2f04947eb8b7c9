// Stand-in for COUI's COUIPanelFragment (vendor UI library, served by no registry): a fragment shown as the page of
// a bottom-sheet panel: a drag handle, a toolbar and a content frame that the subclass fills in initView; the
// hosting COUIBottomSheetDialogFragment hands on its dialog's keys, outside touches and show.
package com.garberex.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {
    private COUIPanelDragListener panelDragListener;
    private DialogInterface.OnKeyListener dialogOnKeyListener;
    private View.OnTouchListener outSideViewOnTouchListener;
    private View dragView;
    private COUIToolbar toolbar;
    private FrameLayout contentView;

    public void setPanelDragListener(COUIPanelDragListener listener) {
        panelDragListener = listener;
    }

    public COUIPanelDragListener getPanelDragListener() {
        return panelDragListener;
    }

    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialogOnKeyListener = listener;
    }

    public DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return dialogOnKeyListener;
    }

    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        outSideViewOnTouchListener = listener;
    }

    public View.OnTouchListener getOutSideViewOnTouchListener() {
        return outSideViewOnTouchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(inflater.getContext());
        dragView.setBackgroundColor(0x33000000);
        LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        dragParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        dragParams.topMargin = dragParams.bottomMargin = (int) (6 * density);
        panel.addView(dragView, dragParams);
        toolbar = new COUIToolbar(inflater.getContext());
        panel.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new FrameLayout(inflater.getContext());
        panel.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Fills the panel; the subclass adds its views to getContentView(). */
    public void initView(View panelView) {
    }

    /** Called by the hosting dialog fragment when its panel is shown. */
    public void onShow(Boolean isShowOnFirstPanel) {
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    public View getContentView() {
        return contentView;
    }

    public View getDragView() {
        return dragView;
    }

    public void hideDragView() {
        if (dragView != null) dragView.setVisibility(View.GONE);
    }
}
