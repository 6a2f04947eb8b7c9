/*
 * Toggles the media panel from a toolbar click, using the clicked view's selected state as the
 * current on/off value. Hiding passes 1 to setComposePaddingBottom and showing passes 2. Extra
 * args are ignored.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

public class MailEditorToolsBarMediaSelector implements IMailEditorToolsBarItemLogic {
    private AbstractMailEditorManager mEditorManager;
    public MailEditorToolsBarMediaSelector(AbstractMailEditorManager mailEditorManager) {
        mEditorManager = mailEditorManager;
    }

    @Override
    public void onCall(View clickView, Object... args) {
        // The selected state is flipped before the manager is updated, so it always matches the
        // requested panel visibility.
        if(clickView.isSelected()){
            clickView.setSelected(false);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.Media,false);
            mEditorManager.setComposePaddingBottom(1);
        }else {
            clickView.setSelected(true);
            mEditorManager.setPanelVisible(AbstractMailEditorManager.PanelType.Media,true);
            mEditorManager.setComposePaddingBottom(2);
        }
    }
}
