/*
 * Toggles the font colour panel from its toolbar button, using the button's selected state to
 * decide whether to show or hide the panel. The bottom padding value passed to the manager is 2
 * when opening and 1 when closing.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

public class MailEditorToolsBarFontColorSelector implements IMailEditorToolsBarItemLogic {

    private AbstractMailEditorManager mEditorManager;

    public MailEditorToolsBarFontColorSelector(AbstractMailEditorManager manager) {
        mEditorManager = manager;
    }

    @Override
    public void onCall(final View view, final Object... params) {
        if (view.isSelected()) {
            view.setSelected(false);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.FontColor, false);
            mEditorManager.setComposePaddingBottom(1);
        } else {
            view.setSelected(true);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.FontColor, true);
            mEditorManager.setComposePaddingBottom(2);
        }
    }
}
