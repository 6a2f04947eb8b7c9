/*
 * Builds the extra rows placed above the conversations for the current list mode. In contact-list
 * mode it adds a contact header. In conversation mode it adds an info row if the server switch is
 * on, then a search row for the listed folder kinds. The list may come back empty but is never
 * null.
 */
package com.velberia.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.android.email.R;
import com.google.common.collect.Lists;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.browse.SwipeableInfoItemView;
import com.velberia.mail.maillist.view.ConversationSearchView;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;

import java.util.ArrayList;

public class ConversationListHelper {
    private final boolean useSyncDisabledTip = false;

    private final boolean useLongTip = false;

    private final boolean useHeadClickTip = false;

    private final boolean useInOutBoxTip = false;

    public ConversationListHelper() {
    }

    public ArrayList<ConversationSpecialItemView> makeConversationListSpecialViews(Context context, ControllableActivity activity,
            Account account, int listMode, String senderEmail, String senderName, long accountID, Folder mFolder, AbstractActivityController controller) {

        ConversationContactItemView item = null;
        SwipeableInfoItemView infoView = null;
        // The switch is read once, so creating the info row and adding it use the same answer.
        boolean showFoundEntrance = InfoUtils.showInfoEntranceByServer(context);
        if (listMode == ViewMode.CONTACT_LIST) {
            item = (ConversationContactItemView) LayoutInflater.from(context).inflate(R.layout.conversation_contact_item_view, null);
            // When the activity is not an Activity, the contact item is still added, just without
            // binding.
            if (activity instanceof Activity) {
                item.bindAccountAndSenderInfo((Activity) activity, account, senderEmail, senderName,
                        accountID, 2);
            }
        } else if(listMode == ViewMode.CONVERSATION_LIST && showFoundEntrance) {
            infoView = new SwipeableInfoItemView(context);
            infoView.bindAccount((Activity) activity, account);
        }

        ArrayList<ConversationSpecialItemView> items = Lists.newArrayList();
        // The two modes are mutually exclusive, so at most one of the contact and info rows goes
        // first.
        if(listMode == ViewMode.CONTACT_LIST) {
            items.add(item);
        } else if (listMode == ViewMode.CONVERSATION_LIST && showFoundEntrance) {
            items.add(infoView);
        }
        if (listMode == ViewMode.CONVERSATION_LIST) {
            // Example: conversation mode, switch on, inbox gives [info row, search row]; switch
            // off with a null folder gives an empty list.
            if (mFolder != null
                    && (mFolder.isOutbox() || mFolder.isTrash() || mFolder.isInbox()
                            || mFolder.isDraft() || mFolder.isSent()
                            || mFolder.isSpam() || mFolder.isUserMailbox())) {
                ConversationSearchView conversationSearchView = (ConversationSearchView) LayoutInflater
                        .from(context).inflate(R.layout.conversation_search_item, null);
                conversationSearchView.bindData(mFolder);
                conversationSearchView.setController(controller);
                items.add(conversationSearchView);
            }
        }
        return items;
    }


}
