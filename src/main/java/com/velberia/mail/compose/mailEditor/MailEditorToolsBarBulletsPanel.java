/*
 * Binds the bullets panel to its views in the toolbar layout. The panel root, the horizontal
 * scroll bar and the bullets toolbar button, stored as the current view, go into the inherited
 * fields. updateOraWidth is then called on the root before the root is hidden, and it stays hidden
 * until the manager's setPanelVisible opens it.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;

public class MailEditorToolsBarBulletsPanel extends AbstractMailEditorToolsBarPanel implements View.OnClickListener {
    public MailEditorToolsBarBulletsPanel(View view, AbstractMailEditorManager managerBase) {
        super(view, managerBase);
    }

    @Override
    protected void init(View root) {
        mRootView = (AnimatedLinearLayout ) root.findViewById(R.id.edittoolbar_edit_group_bullets_root);
        mScrollView = (HorizontalScrollView) root.findViewById(R.id.scroll_bar);
        mCurrentView = root.findViewById(R.id.compose_toolsbar_bullets);
        mRootView.updateOraWidth();
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

}
