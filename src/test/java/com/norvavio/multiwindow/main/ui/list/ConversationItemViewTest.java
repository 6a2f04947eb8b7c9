package com.norvavio.multiwindow.main.ui.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.email.databinding.ItemConversationNBinding;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.norvavio.multiwindow.main.ui.watcher.ViewProviderHost;
import com.norvavio.multiwindow.navcontroller.INavControllerOwner;
import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.velberia.mail.mutiadapter.MutiAdapter;

/** The MIUI list's row shows a conversation's senders, subject and marks. */
@RunWith(RobolectricTestRunner.class)
public class ConversationItemViewTest {
  @Test
  public void rowShowsSendersSubjectAndMarks() {
    ItemConversationNBinding binding =
        ItemConversationNBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
    ConversationItemView row = binding.conversationItemView;
    row.setAdapter(new MutiAdapter(new Tracker()));

    // An unread, starred, replied thread with an attachment, in the inbox.
    Conversation conversation = new Conversation(7, Uri2.parse("content://com.android.email.provider/conversation/7"));
    conversation.setFrom("\"Ann Lee\" <ann@example.com>, bob@example.com");
    conversation.setSubject("Lunch\n  on Friday");
    conversation.setStarred(true);
    conversation.setHasAttachments(true);
    conversation.setFlags(4);
    conversation.setMessageCount(3);
    row.setProviderHost(new Host(new Folder2("Inbox", Folder2.TYPE_INBOX)));
    binding.getRoot().bindConversation(conversation);
    assertEquals("Ann Lee, bob@example.com", row.senderView.getText().toString());
    assertEquals("Lunch on Friday", row.subjectView.getText().toString());
    assertEquals(View.VISIBLE, row.unreadView.getVisibility());
    assertEquals(View.VISIBLE, row.starView.getVisibility());
    assertEquals(View.VISIBLE, row.attachmentView.getVisibility());
    assertEquals(View.VISIBLE, row.replyForwardView.getVisibility());
    assertEquals(View.VISIBLE, row.chatView.getVisibility());

    // The same conversation read, in the Sent folder, which shows no star; a single message has no chat mark.
    conversation.setRead(true);
    conversation.setFlags(0);
    conversation.setMessageCount(1);
    row.setProviderHost(new Host(new Folder2("Sent", Folder2.TYPE_SENT)));
    binding.getRoot().bindConversation(conversation);
    assertEquals(View.GONE, row.unreadView.getVisibility());
    assertEquals(View.GONE, row.starView.getVisibility());
    assertEquals(View.GONE, row.replyForwardView.getVisibility());
    assertEquals(View.GONE, row.chatView.getVisibility());
  }

  private static class Tracker implements ISelectionTracker<Conversation> {
    @Override public boolean isSelected(long itemId) { return false; }
    @Override public boolean isSelectionMode() { return false; }
    @Override public boolean isActive() { return false; }
    @Override public void enterSelectMode() { }
    @Override public void exitSelectMode() { }
    @Override public boolean isSelectMode() { return false; }
    @Override public boolean isSelected(IItem item) { return false; }
    @Override public boolean hasSelection() { return false; }
    @Override public List<Conversation> getSelection() { return Collections.emptyList(); }
    @Override public void clearSelection() { }
    @Override public void setItemsSelected(List<IItem> items, boolean selected) { }
    @Override public void onSaveInstanceState(Bundle outState) { }
    @Override public void onRestoreInstanceState(Bundle inState) { }
  }

  private static class Host implements ViewProviderHost {
    private final Folder2 folder;

    Host(Folder2 folder) { this.folder = folder; }

    @Override public Activity getActivity() { return null; }
    @Override public Bundle getArguments() { return null; }
    @Override public Account2 getAccount() { return new Account2("me@example.com"); }
    @Override public Folder2 getFolder() { return folder; }
    @Override public INavControllerOwner getNavControllerOwner() { return null; }
  }
}
