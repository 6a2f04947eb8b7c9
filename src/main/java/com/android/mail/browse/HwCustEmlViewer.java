/*
 * Default menu hooks for the message file viewer: setMenuOption adds nothing and
 * processItemSelection ignores the selection.
 */
package com.android.mail.browse;

import android.content.Context;
import android.view.Menu;

import com.android.email.browse.ConversationMessage;
import com.android.email.providers.Account;

public class HwCustEmlViewer {

    public void setMenuOption(Menu menu, EmlViewerActivity aEmlActivity) {
        return;
    }

    public void processItemSelection(int itemId, Account uiAccount,
            ConversationMessage currentMessage, Context activity){
        return;
    }
}
