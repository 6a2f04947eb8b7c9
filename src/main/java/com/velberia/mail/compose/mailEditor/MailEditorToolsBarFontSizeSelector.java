/*
 * Opens or closes the font size panel when its toolbar button is tapped, using the button's
 * selected state as the toggle. A selected button is cleared and the panel hidden with padding
 * value 1; an unselected button is marked and the panel shown with padding value 2.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

public class MailEditorToolsBarFontSizeSelector implements IMailEditorToolsBarItemLogic {

    private AbstractMailEditorManager mEditorManager;

    public MailEditorToolsBarFontSizeSelector(AbstractMailEditorManager manager) {
        mEditorManager = manager;
    }

    @Override
    public void onCall(final View view, final Object... params) {
        if (view.isSelected()) {
            // 去选择状态
            view.setSelected(false);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.FontSize, false);

            // 恢复正常，去取消正常恢复状态的skit
            mEditorManager.setComposePaddingBottom(1);
        } else {
            // 选中状态
            view.setSelected(true);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.FontSize, true);

            // 切换到编辑状态，直接设置skit更新
            mEditorManager.setComposePaddingBottom(2);
        }
    }
}
