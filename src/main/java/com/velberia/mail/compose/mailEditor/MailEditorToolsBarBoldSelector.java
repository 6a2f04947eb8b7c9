/*
 * Handles clicks on the bold button by flipping its selected state and calling setFontBold or
 * clearFontBold on the manager. The content description switches to name the action the next click
 * would take. Every click ends by closing all panels through PanelType.None.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

import com.android.email.R;

public class MailEditorToolsBarBoldSelector implements IMailEditorToolsBarItemLogic {
    private AbstractMailEditorManager mEditorManager;
    public MailEditorToolsBarBoldSelector(AbstractMailEditorManager editorManager) {
        mEditorManager = editorManager;
    }

    @Override
    public void onCall(View view, Object... params) {
        if (view.isSelected()) {
            view.setSelected(false);
            String str = view.getResources().getString(R.string.font_bold_add);
            view.setContentDescription(str);
            mEditorManager.clearFontBold();
        } else {
            view.setSelected(true);
            String str = view.getResources().getString(R.string.font_bold_remove);
            view.setContentDescription(str);
            mEditorManager.setFontBold();
        }
        mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.None, false);
    }
}
