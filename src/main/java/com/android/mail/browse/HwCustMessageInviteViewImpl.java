/*
 * Extends the meeting-invite view in two ways. First, behind the ro.config.calendar_cancel
 * property, it adds a delete row for cancelled meetings and a confirm dialog that removes the
 * matching calendar event. Second, it can route accept, maybe and decline through a choice dialog.
 * inflateViewExtend must run first to insert the delete row, and initViewExtend then shows or
 * hides that row and the reply buttons for each message. A delete click builds mDialog and shows
 * it only once WRITE_CALENDAR is granted. When the hw_show_calendar_invite_dialog setting is
 * "true", the user can send the reply, edit a custom body that is written through an
 * AsyncQueryHandler update, or send nothing.
 */
package com.android.mail.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.browse.MessageInviteView;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.providers.Message;
import com.android.email.ui.ActivityController;
import com.android.email.ui.OnePaneController;
import com.android.mail.ui.TwoPaneController;
import com.android.baseutils.LogUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustMessageInviteViewImpl extends HwCustMessageInviteView {
    private static final String EVENT_SELECTION = "_id=?";
    private static final int REQUEST_CALENDAR_PERMISSION = 300;
    private static final String TAG = "HwCustCalendarMeetingImpl";
    /**
     * Static, so the property is read once per class load and shared by all instances.
     */
    private static boolean SUPPORT_DELETE_CANCELED_MEETING = "true".equals(HwUtility.operateSystemPropertiesString("ro.config.calendar_cancel", "false", "get"));
    private LinearLayout mButtons;
    /**
     * Stays null when the context is null, which makes handleEditedMeetingResponse a no-op.
     */
    private InviteCommandHandler mCommandHandler;
    private Context mContext;
    private LinearLayout mDelete;
    /**
     * Kept between clicks so that showDeleteDialog can show the same dialog again.
     */
    private Dialog mDialog;

    /**
     * Posts the edited reply as an asynchronous update to the invite's data Uri, then moves the UI
     * away from the message.
     */
    private static class InviteCommandHandler extends AsyncQueryHandler {
        public InviteCommandHandler(Context context) {
            super(context.getContentResolver());
        }

        public void sendCommand(ContentValues values, Uri dataUri, ActivityController controller, boolean isListCollapsible) {
            if (values != null && dataUri != null) {
                // The update runs off the calling thread with token 0 and no completion callback,
                // so the navigation below does not wait for it to finish.
                startUpdate(0, null, dataUri, values, null, null);
                if (controller == null) {
                    return;
                }
                // The two controller checks are independent. A one-pane controller goes back. A
                // two-pane controller shows the conversation list for the current context, or goes
                // back when the list is collapsible.
                if (controller instanceof OnePaneController) {
                    ((OnePaneController) controller).onBackPressed();
                }
                if (controller instanceof TwoPaneController) {
                    if (!isListCollapsible) {
                        ((TwoPaneController) controller).showConversationList(controller.getCurrentListContext());
                    } else {
                        ((TwoPaneController) controller).onBackPressed();
                    }
                }
            }
        }
    }

    public HwCustMessageInviteViewImpl(Context context) {
        super(context);
        this.mContext = context;
        if (this.mContext != null) {
            this.mCommandHandler = new InviteCommandHandler(this.mContext);
        }
    }

    public void inflateViewExtend(MessageInviteView inviteView) {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        if (inviteView != null && inflater != null && this.SUPPORT_DELETE_CANCELED_MEETING) {
            this.mButtons = (LinearLayout) inviteView.findViewById(R.id.invite_send_buttons);
            if (this.mButtons != null) {
                // The row is added only when the buttons are not the first child. Inserting at
                // index n places it directly before them and moves them to n+1.
                int index = inviteView.indexOfChild(this.mButtons);
                this.mDelete = (LinearLayout) inflater.inflate(R.layout.invite_delete_view, inviteView, false);
                if (index > 0 && this.mDelete != null) {
                    inviteView.addView(this.mDelete, index);
                    // Clicks on the delete button go to inviteView's own listener.
                    inviteView.findViewById(R.id.delete_invite).setOnClickListener(inviteView);
                }
            }
        }
    }

    public void initViewExtend(Message msg) {
        if (msg != null && this.SUPPORT_DELETE_CANCELED_MEETING) {
            if (this.mDelete != null) {
                // The delete row shows only for cancelled meetings (bit 32), and the reply buttons
                // only for invites.
                this.mDelete.setVisibility(isFlaggedCalendarCancel(msg) ? View.VISIBLE : View.GONE);
            }
            if (this.mButtons != null) {
                this.mButtons.setVisibility(msg.isInvitation() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private boolean isFlaggedCalendarCancel(Message msg) {
        if ((msg.messageFlags & 32) == 32) {
            return true;
        }
        return false;
    }

    public void onClickInviteResponse(int id, MessageInviteView inviteView, Message msg) {
        // Other ids are ignored. makeDialog must come first, because the permission check returns
        // early while mDialog is null.
        if (id == R.id.delete_invite && this.SUPPORT_DELETE_CANCELED_MEETING) {
            makeDialog(inviteView, msg);
            checkPermissionsAndShowDialog();
        }
    }

    private void checkPermissionsAndShowDialog() {
        if (this.mContext == null || this.mDialog == null) {
            return;
        }
        String[] appPerms = new String[]{"android.permission.WRITE_CALENDAR"};
        // With a non-Activity context, neither the dialog nor a permission request happens.
        if (this.mContext instanceof Activity) {
            boolean permissionsListGranted = PermissionUtils.isPermissionListGranted(appPerms, (Activity) this.mContext);
            if (permissionsListGranted) {
                showDialog(this.mDialog);
            } else {
                // The request uses code 300, and the dialog is not shown here.
                PermissionUtils.checkPermissionsFromSysManager((Activity) this.mContext, appPerms, REQUEST_CALENDAR_PERMISSION);
            }
        }
    }

    private void makeDialog(final MessageInviteView inviteView, final Message msg) {
        // Rebuilt unless already on screen, so its listeners use the inviteView and msg of this call.
        if (this.mDialog == null || !this.mDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setMessage(R.string.delete_event_and_decline_meeting);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    new Intent("com.android.calendar.MAIL_DELETE_EVENT");
                    // The event is looked up through the message id. A result of -1 skips the
                    // deletion, but the response command 32 is still sent in either case.
                    long eventId = HwCustMessageInviteViewImpl.this.getEventID(msg.id);
                    if (eventId != -1) {
                        HwCustMessageInviteViewImpl.this.deleteEvents(eventId);
                    }
                    inviteView.sendInviteResponseCommand(Integer.valueOf(32));
                }
            });
            // Only dismisses the dialog; nothing is deleted or sent.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            this.mDialog = builder.create();
            this.mDialog.setTitle(R.string.delete_meeting_title);
        }
    }

    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private long getEventID(long msgId) {
        long eventId = -1;
        // Reloads the stored message to read its packed meeting-info string, whose UID key links
        // the mail to a calendar event.
        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(this.mContext, msgId);
        if (msg == null) {
            return -1;
        }
        PackedString meetinginfo = new PackedString(msg.mMeetingInfo);
        String uid = meetinginfo.get("UID");
        if (uid == null) {
            return -1;
        }
        // Events are matched on sync_data2 equal to the UID. Only exactly one row yields an id, so
        // zero or several matches return -1.
        Cursor c = this.mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"_id"}, "sync_data2=?", new String[]{uid}, null);
        if (c != null) {
            try {
                if (c.getCount() == 1) {
                    c.moveToFirst();
                    eventId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return eventId;
    }

    private void deleteEvents(long id) {
        int deletedNum = 0;
        try {
            // Deletes by the event's _id. On an exception the failure is logged and deletedNum
            // stays 0, so no toast appears.
            deletedNum = this.mContext.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, EVENT_SELECTION, new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LogUtils.e(TAG, "Event deleted unsuccessfully from CalendarProvider");
        }
        if (deletedNum > 0) {
            Toast.makeText(getThemeContext(), R.string.event_deleted, Toast.LENGTH_LONG).show();
        }
    }

    private ContextThemeWrapper getThemeContext() {
        // The theme is resolved by name at run time, and getIdentifier gives 0 when that style
        // does not exist.
        return new ContextThemeWrapper(this.mContext, this.mContext.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null));
    }

    public boolean isCustEnable() {
        return true;
    }

    public boolean isEmailInviteResponseCustomized(Context context) {
        // Read on each call, so changing the setting affects the next reply click without
        // rebuilding the view.
        return "true".equals(HwUtility.settingExGetString(context, "hw_show_calendar_invite_dialog"));
    }

    public void onClickId(int id, Uri dataUri, MessageInviteView inviteView, ActivityController controller) {
        switch (id) {
            // Each reply button maps to a command (accept 1, maybe 2, decline 3) and the title
            // shown in the choice dialog.
            case R.id.accept /*2131755349*/:
                onClickInviteResponse(Integer.valueOf(1), 1, R.string.accept_invite, dataUri, inviteView, controller);
                return;
            case R.id.maybe /*2131755350*/:
                onClickInviteResponse(Integer.valueOf(2), 2, R.string.maybe_invite, dataUri, inviteView, controller);
                return;
            case R.id.decline /*2131755351*/:
                onClickInviteResponse(Integer.valueOf(3), 3, R.string.decline_invite, dataUri, inviteView, controller);
                return;
            default:
                return;
        }
    }

    private void onClickInviteResponse(final Integer command, int agenda, final int title, final Uri dataUri, final MessageInviteView inviteView, final ActivityController controller) {
        if (isEmailInviteResponseCustomized(this.mContext)) {
            // Item 0 sends the plain reply and item 1 opens the edit dialog. Item 2, "not send",
            // falls to the default case and does nothing.
            new AlertDialog.Builder(this.mContext).setTitle(title).setItems(new String[]{this.mContext.getResources().getString(R.string.send_email_response), this.mContext.getResources().getString(R.string.edit_email_response), this.mContext.getResources().getString(R.string.not_send_response)}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            inviteView.sendInviteResponseCommand(command);
                            return;
                        case 1:
                            HwCustMessageInviteViewImpl.this.showEditResponseDialog(HwCustMessageInviteViewImpl.this.mContext, command, dataUri, controller, inviteView, title);
                            return;
                        default:
                            return;
                    }
                }
            }).create().show();
            return;
        }
        // With the setting off, the reply is sent directly with no dialog.
        inviteView.sendInviteResponseCommand(command);
    }

    private void handleEditedMeetingResponse(Integer command, Uri dataUri, String response, ActivityController controller) {
        if (command != null && this.mCommandHandler != null) {
            boolean isListCollapsible;
            ContentValues values = new ContentValues();
            // The reply command and the typed text go in the same ContentValues, so the update
            // carries both.
            values.put("respond", command);
            values.put("bodyText", response);
            if (this.mContext != null) {
                isListCollapsible = Utils.isListCollapsibleForPad(this.mContext.getResources());
            } else {
                // Without a context, the list is treated as collapsible, so a two-pane controller
                // goes back.
                isListCollapsible = true;
            }
            this.mCommandHandler.sendCommand(values, dataUri, controller, isListCollapsible);
        }
    }

    private void showEditResponseDialog(Context context, final Integer command, final Uri dataUri, final ActivityController controller, final MessageInviteView inviteView, int title) {
        // If any argument is null, no dialog appears and the edit choice has no effect.
        if (context != null && inviteView != null && controller != null) {
            final EditText editText = new EditText(context);
            editText.setLines(5);
            editText.setGravity(Gravity.TOP);
            new AlertDialog.Builder(context).setTitle(title).setView(editText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String response = editText.getText().toString();
                    // An empty edit falls back to the plain reply command with no custom body.
                    if (TextUtils.isEmpty(response)) {
                        inviteView.sendInviteResponseCommand(command);
                    } else {
                        HwCustMessageInviteViewImpl.this.handleEditedMeetingResponse(command, dataUri, response, controller);
                    }
                }
            }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    public void showDeleteDialog() {
        showDialog(this.mDialog);
    }
}
