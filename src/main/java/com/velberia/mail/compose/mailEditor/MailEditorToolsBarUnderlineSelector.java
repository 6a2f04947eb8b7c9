/*
 * Toggles underline from its toolbar button, with the button's selected state recording whether
 * underline is on. A tap flips that state, asks the manager to set or clear underline, and swaps
 * the spoken description between the plain and remove strings. After either branch, it asks the
 * manager for PanelType.None so any open panel closes.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

import com.android.email.R;

public class MailEditorToolsBarUnderlineSelector implements IMailEditorToolsBarItemLogic {

    private AbstractMailEditorManager mEditorManager;

    public MailEditorToolsBarUnderlineSelector(AbstractMailEditorManager manager) {
        mEditorManager = manager;
    }

    @Override
    public void onCall(final View view, final Object... params) {

        if (view.isSelected()) {
            // 去选择状态
            view.setSelected(false);
            mEditorManager.clearFontUnderline();
            view.setContentDescription(view.getResources().getString(R.string.font_underline));
        } else {
            // 选中状态
            view.setSelected(true);
            mEditorManager.setFontUnderline();
            view.setContentDescription(view.getResources().getString(R.string.font_underline_remove));
        }

        // 强制刷新下mPanel， 主要是防止h5主动选中其他按钮。
        // 如选中background后，在内容中选中某个文字，此时是无法触发onselet回调
        // 所以假如 当前面板选中，需要更新下。从而面板会消失，另外点击item需要将文字选中，这样根据
        // onselet就能触发更新下图标状态.
        mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.None , false);
    }
}
