/*
 * Toggles numbering from its toolbar button by flipping the selected state and calling the
 * manager's setBulletNum or clearBulletNum, both of which also close any open panel.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

public class MailEditorToolsBarButAutonumSelector implements IMailEditorToolsBarItemLogic {
    private AbstractMailEditorManager mEditorManager;

    public MailEditorToolsBarButAutonumSelector(AbstractMailEditorManager editorManager) {
        mEditorManager = editorManager;
    }

    @Override
    public void onCall(View view, Object... params) {
        if (view.isSelected()) {
            view.setSelected(false);
            mEditorManager.clearBulletNum();
        } else {
            view.setSelected(true);
            mEditorManager.setBulletNum();

        }
    }
}
