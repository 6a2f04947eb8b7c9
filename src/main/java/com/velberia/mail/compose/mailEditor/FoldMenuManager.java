/*
 * Tracks the fold menu views that are open, as the OnFoldListener they report to. It keeps at most
 * MAX_UNFOLD_VIEW of them in opening order. When one more opens, the oldest is told to fold, and
 * removal from the list happens when that view reports onFold. Opening selects the menu's mapped
 * image view and notifies its per-view listener; folding deselects the image view. When an
 * animation finishes, the group title is hidden if it overlaps any open menu's container. Every
 * lookup goes through the id-keyed maps and quietly does nothing when no entry exists.
 */
package com.velberia.mail.compose.mailEditor;

import android.graphics.Rect;
import android.view.View;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class FoldMenuManager implements FoldMenuView.OnFoldListener {

    private static final int MAX_UNFOLD_VIEW = 2;


    /**
     * Open menus in opening order, with the oldest first.
     */
    private LinkedList<FoldMenuView> unfoldViews = new LinkedList<>();

    /**
     * Scratch rectangles that are overwritten on each title-visibility check; they hold no state
     * between calls.
     */
    private Rect tmpRect0 = new Rect(), tmpRect1 = new Rect();


    private Map<Integer, GroupInfo> groupInfoMap = new TreeMap<>();
    private Map<Integer, ViewInfo> viewInfoMap = new TreeMap<>();

    public void regist(int group, int foldViewId) {
    }

    public void registUnfoldListener (int foldViewId, OnUnfoldListener listener) {
        // Unknown ids are ignored, so a listener only attaches to a view that already has a
        // ViewInfo.
        ViewInfo viewInfo = viewInfoMap.get(foldViewId);
        if (viewInfo == null) {
            return;
        }
        viewInfo.listener = listener;
    }


    @Override
    public void onUnfold(FoldMenuView unfoldView, int currentIndicatorWidth) {
        unfoldViews.addLast(unfoldView);
        int delay = 0;
        // Example: with A and B open, C opening gives the list A, B, C; the size of 3 exceeds 2,
        // so A is folded, and delay becomes A's width when A lies left of C.
        if (unfoldViews.size() > MAX_UNFOLD_VIEW) {
            FoldMenuView last = unfoldViews.getFirst();
            if (last.getLeft() < unfoldView.getLeft()) {
                delay = last.getWidth();
            }
            last.fold();
        }
        adjustScroll(unfoldView, currentIndicatorWidth, delay);
        updateMenuImageView(unfoldView, true);
        notifyViewUnfold(unfoldView);
    }

    private void updateMenuImageView(FoldMenuView unfoldView, boolean visible) {
        ViewInfo viewInfo = viewInfoMap.get(unfoldView.getId());
        if (viewInfo == null || viewInfo.imageView == null) {
            return;
        }
        viewInfo.imageView.setSelected(visible);
    }

    private void notifyViewUnfold(FoldMenuView unfoldView) {
        ViewInfo viewInfo = viewInfoMap.get(unfoldView.getId());
        if (viewInfo == null || viewInfo.listener == null) {
            return;
        }
        viewInfo.listener.onUnfold(unfoldView);
    }

    @Override
    public void onFold(FoldMenuView foldView) {
        unfoldViews.remove(foldView);
        updateMenuImageView(foldView, false);
    }

    private void updateGroupTitleVisibility(FoldMenuView unfoldView) {
        ViewInfo viewInfo = viewInfoMap.get(unfoldView.getId());
        if (viewInfo == null) {
            return;
        }
        GroupInfo groupInfo = groupInfoMap.get(viewInfo.groupId);
        if (groupInfo == null || groupInfo.title == null) {
            return;
        }
        View groupTitle = groupInfo.title;

        // Rect.intersect overwrites tmpRect0 when it returns true, which is harmless because the
        // loop breaks right after.
        groupTitle.getGlobalVisibleRect(tmpRect0);
        boolean allVanished = true;
        for (FoldMenuView view : groupInfo.foldViews) {
            if (!view.isUnfold()) {
                continue;
            }
            view.getContainer().getGlobalVisibleRect(tmpRect1);
            if (tmpRect0.intersect(tmpRect1)) {
                allVanished = false;
                break;
            }
        }
        // 标题与已展开的菜单重叠时隐藏
        int visibility = allVanished ? View.VISIBLE : View.GONE;
        if (groupTitle.getVisibility() != visibility) {
            groupTitle.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimateFinish(FoldMenuView unfoldView) {
        updateGroupTitleVisibility(unfoldView);
        // After the animation, the full measured width is passed with no delay.
        adjustScroll(unfoldView, unfoldView.getWidth(), 0);
    }

    private void adjustScroll(FoldMenuView unfoldView, int currentIndicatorWidth, int delay) {
    }


    static class GroupInfo {
        View title;
        LinkedList<FoldMenuView> foldViews = new LinkedList<>();
    }

    static class ViewInfo {
        View imageView;
        int groupId;
        OnUnfoldListener listener;
    }

    public interface OnUnfoldListener {
        void onUnfold(FoldMenuView unfoldView);
    }
}
