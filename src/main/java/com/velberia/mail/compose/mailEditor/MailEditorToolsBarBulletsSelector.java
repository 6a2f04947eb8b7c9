/*
 * Opens or closes the bullets panel from the bullets toolbar button. A selected button closes the
 * panel, which through setPanelVisible hides every panel, and asks for padding 1. An unselected
 * button opens the bullets panel alone and asks for padding 2.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

public class MailEditorToolsBarBulletsSelector implements IMailEditorToolsBarItemLogic {
    private AbstractMailEditorManager mEditorManager;

    public MailEditorToolsBarBulletsSelector(AbstractMailEditorManager editorManager) {
        mEditorManager = editorManager;
    }

    @Override
    public void onCall(View view, Object... params) {
        if (view.isSelected()) {
            view.setSelected(false);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.Bullets, false);
            mEditorManager.setComposePaddingBottom(1);
        } else {
            view.setSelected(true);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.Bullets, true);
            mEditorManager.setComposePaddingBottom(2);
        }
    }

}
