/*
 * Toggles the single-bullet format. A selected button is deselected and clearBullet is called;
 * otherwise the button is selected and setBullet is called. The button's description is swapped
 * between the symbol and numbering strings, and the manager methods close the panels themselves.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

import com.android.email.R;

public class MailEditorToolsBarBulletCharSelector implements IMailEditorToolsBarItemLogic {
    private AbstractMailEditorManager mEditorManager;

    public MailEditorToolsBarBulletCharSelector(AbstractMailEditorManager editorManager) {
        mEditorManager = editorManager;
    }

    @Override
    public void onCall(View view, Object... params) {
        if (view.isSelected()) {
            view.setSelected(false);
            mEditorManager.clearBullet();
            String str = view.getResources().getString(R.string.toolbar_part_symbol);
            view.setContentDescription(str);
        } else {
            view.setSelected(true);
            mEditorManager.setBullet();
            String str = view.getResources().getString(R.string.toolbar_part_num);
            view.setContentDescription(str);
        }
    }

}
