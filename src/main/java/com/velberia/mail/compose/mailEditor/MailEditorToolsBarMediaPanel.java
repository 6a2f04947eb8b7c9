/*
 * Sets up the media row of the editor toolbar: it finds the row and the scroll view, updates the
 * row's width and starts it hidden. Taps are received through onClick, which takes no action.
 */
package com.velberia.mail.compose.mailEditor;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.email.R;
import com.velberia.email.view.AnimatedLinearLayout;

public class MailEditorToolsBarMediaPanel extends AbstractMailEditorToolsBarPanel implements
        View.OnClickListener {

    public MailEditorToolsBarMediaPanel(final View rootView, AbstractMailEditorManager manager) {
        super(rootView, manager);
    }

    @Override
    protected void init(View rootView) {
        mRootView = (AnimatedLinearLayout)rootView.findViewById(R.id.edittoolbar_edit_group_media_root);
        mScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_bar);
        mRootView.updateOraWidth();
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
    }
}
