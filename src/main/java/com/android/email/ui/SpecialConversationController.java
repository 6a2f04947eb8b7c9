/*
 * Loads a single conversation through a SingleConversationCursorLoader and opens it in
 * MailActivity. onCreateLoader builds the loader from the folder's conversation list URI, narrowed
 * by a messageId query parameter when one is set. onLoadFinished takes the first row and hands it
 * to showConversation. An invalid loader state, an empty result or a null conversation reports
 * false to the optional callback, while a launch reports true and destroys the loader.
 */
package com.android.email.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.browse.ConversationCursor;
import com.android.email.event.AttachmentEvent;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.utility.LiveDataBus;

public class SpecialConversationController implements LoaderManager.LoaderCallbacks<ConversationCursor> {

    /**
     * Id under which this controller creates and later looks up its loader; results for any other
     * id are treated as failures.
     */
    private final int LOADER_SPECIAL_CONVERSATION = 100;
    private FragmentActivity activity;
    private Account account;
    private Folder folder;
    private long messageId;
    private boolean fromContactList;
    private LoaderManager loaderManager;
    private SpecialConversationCallback callback;
    private boolean classFromFinish;

    private void destroyLoader() {
        // The lookup avoids a destroy call when no loader with this id exists.
        Loader loader = loaderManager.getLoader(LOADER_SPECIAL_CONVERSATION);
        if (loader != null) {
            loaderManager.destroyLoader(LOADER_SPECIAL_CONVERSATION);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ConversationCursor> loader, ConversationCursor cursor) {
        try {
            // A result for another id, or for a missing or destroyed activity, is reported as a
            // failure and nothing is opened.
            if (loader.getId() != LOADER_SPECIAL_CONVERSATION || activity == null || activity.isDestroyed()) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            // Only the first row is used.
            if (cursor != null && cursor.moveToFirst()) {
                showConversation(cursor.getConversation());
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
                LogUtils.debug("SpecialConversationController", "onLoadFinished result is empty!");
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the callback gets no result on this path.
            LogUtils.error("SpecialConversationController", "onLoadFinished result error: %s", e.getMessage());
        } finally {
            // The cursor is closed on every path, including after a launch, since the conversation
            // has already been read from it and put into the intent.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public void showConversation(Conversation conversation) {
        if (conversation == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            LogUtils.debug("SpecialConversationController", "step 1_1: showConversation by null Conversation!");
            return;
        }

        AttachmentEvent event = new AttachmentEvent();
        event.setStatus(4);
        // An AttachmentEvent with status 4 is posted to the download_attachment LiveData channel;
        // postValue hands it to observers on the main thread.
        LiveDataBus.getInstance().getLiveData("download_attachment", AttachmentEvent.class).postValue(event);

        Intent intent = new Intent(activity, MailActivity.class);
        // Brings an existing instance of the activity to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("conversation", conversation);
        // The launching activity's class is sent with the intent, together with the contact-list
        // and finish flags.
        intent.putExtra("back-specify-key", activity.getClass());
        intent.putExtra("from_contact_list", fromContactList);
        intent.putExtra("class_from_finish", classFromFinish);
        activity.startActivity(intent);

        // True is reported after startActivity returns and before the loader is destroyed.
        if (callback != null) {
            callback.onResult(true);
        }

        destroyLoader();
        LogUtils.debug("SpecialConversationController", "step 1_1: showConversation by Conversation conversationId = " + conversation.id);
    }

    @Override
    public Loader<ConversationCursor> onCreateLoader(int id, @Nullable Bundle args) {
        // An unknown id or a missing activity, account or folder reports false and logs which
        // input was missing.
        if (id != LOADER_SPECIAL_CONVERSATION || activity == null || account == null || folder == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            LogUtils.error("SpecialConversationController", "onCreateLoader failed and id: " + id + " mActivity is null: "
                    + (activity == null) + " mAccount is null: "
                    + (account == null) + " mFolder is null: "
                    + (folder == null));
            return null;
        }
        LogUtils.debug("SpecialConversationController", "Folder name = " + folder.name + ", Folder type = " + folder.type);
        Uri uri = folder.conversationListUri;
        // Example: with messageId 42 the URI gains messageId=42 as a query parameter; a messageId
        // of 0 or less, or a null URI, leaves it unchanged.
        if (uri != null && messageId > 0) {
            uri = uri.buildUpon().appendQueryParameter("messageId", String.valueOf(messageId)).build();
        }
        // The loader negates messageOnly, so passing false builds a cursor with true for that
        // flag.
        return new SingleConversationCursorLoader(activity, uri, account, folder, false);
    }

    /**
     * Gets true once MailActivity has been started and false on the reported failures.
     */
    public interface SpecialConversationCallback {
        void onResult(boolean isSuccess);
    }



    @Override
    public void onLoaderReset(@NonNull Loader<ConversationCursor> loader) {
        // Only a SingleConversationCursorLoader gets the onDataChanged call; any other loader is
        // ignored.
        if (loader instanceof SingleConversationCursorLoader) {
            ((SingleConversationCursorLoader)loader).onDataChanged();
        }
    }
}
