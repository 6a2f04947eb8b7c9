/*
 * Forwards taps on filter-rule list items to the owning fragment, which decides from its
 * multi-select state whether a tap toggles that row's selection or opens the rule editor.
 */
package com.velberia.email.mail.filter.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.velberia.email.mail.filter.EmailFilterFragment;

public class EmailFilterItemClickListener implements AdapterView.OnItemClickListener {

    private EmailFilterFragment mFragment;

    private static final String LOG_TAG = "EmailFilterItemClickListener";

    /**
     * The fragment is kept for the listener's whole life and every tap calls into it, so it must
     * be non-null before the first click.
     */
    public EmailFilterItemClickListener(EmailFilterFragment context) {
        this.mFragment = context;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode toggle the item's checked state, otherwise open the rule for editing
        if (mFragment.isMultiSelect()) {
            mFragment.toggleItemSelection(position, id);
        } else {
            mFragment.openRuleEditor(position);
        }
    }

    private Context getContext() {
        return mFragment.getContext();
    }

}
