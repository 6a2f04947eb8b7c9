/*
 * Action run for a clicked toolbar item, with optional extra arguments.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;

public interface IMailEditorToolsBarItemLogic {

    void onCall(View itemView, Object... params);
}
