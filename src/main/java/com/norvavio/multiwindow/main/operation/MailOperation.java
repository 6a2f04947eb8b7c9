/*
 * Carries out bulk actions on the selected conversations. Each of move, read, star and delete
 * wraps the selection in an action object, runs it through submitAction, and then leaves selection
 * mode if a tracker is set. submitAction performs the action on the common thread pool and posts
 * the response to one LiveData on the UI thread, so every action shares that one stream.
 */
package com.norvavio.multiwindow.main.operation;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.threadpool.ThreadPool;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.action.DeleteAction;
import com.norvavio.multiwindow.main.action.MoveAction;
import com.norvavio.multiwindow.main.action.ReadAction;
import com.norvavio.multiwindow.main.action.StarAction;
import com.norvavio.multiwindow.main.ui.selection.AppSelectionTracker;

import java.util.Collection;

public class MailOperation implements MultiSelectOperation {
    /**
     * Created on the first submit and reused after that, so any observer sees the responses of
     * every action this instance submits.
     */
    private MutableLiveData<ActionResponse> mActionResult;

    private AppSelectionTracker tracker;

    @Override
    public void move(Collection<Conversation> conversation, Folder folder) {
        final MoveAction action = new MoveAction(conversation, folder);
        final LiveData<ActionResponse> liveData = submitAction(action);
        // observeForever needs no lifecycle owner, so this observer stays until it removes itself.
        // Checking the request ensures it reacts only to its own response and ignores other
        // actions posted to the same LiveData; it then shows the moved toast once.
        liveData.observeForever(new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse actionResponse) {
                if (actionResponse.request.equals(action)) {
                    liveData.removeObserver(this);
                    Context context = EmailApplication.getInstance().getApplicationContext();
                    if (context != null) {
                        Utility.showToast(context.getString(R.string.conversation_folder_moved, folder.name));
                    }
                }
            }
        });
        if (tracker != null) {
            // Selection mode ends right after the action is submitted, without waiting for it to
            // finish.
            tracker.exitSelectMode();
        }
    }

    @Override
    public void read(final Collection<Conversation> conversation, final boolean read) {
        submitAction(new ReadAction(conversation, read));
        if (tracker != null) {
            tracker.exitSelectMode();
        }
    }

    @Override
    public void star(Collection<Conversation> conversation, final boolean star) {
        submitAction(new StarAction(conversation, star));
        if (tracker != null) {
            tracker.exitSelectMode();
        }
    }

    @Override
    public void delete(Collection<Conversation> conversation) {
        submitAction(new DeleteAction(conversation));
        if (tracker != null) {
            tracker.exitSelectMode();
        }
    }

    public LiveData<ActionResponse> submitAction(Action action) {
        if (mActionResult == null) {
            mActionResult = new MutableLiveData<>();
        }
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            ActionResponse response = action.perform();
            // LiveData.setValue must run on the main thread, so the result is sent back through
            // runOnUiThread.
            ThreadPool.runOnUiThread(() -> mActionResult.setValue(response));
        });
        // Returned before perform has run, so callers must observe it for the response rather than
        // read its value.
        return mActionResult;
    }

    public void setTracker(AppSelectionTracker tracker) {
        this.tracker = tracker;
    }
}
