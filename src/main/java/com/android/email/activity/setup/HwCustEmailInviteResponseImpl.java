/*
 * Handles meeting-invite responses: it picks the toast shown for a response result and decides
 * whether a response goes out with the user's edited text. Both choices depend on the
 * "hw_show_calendar_invite_dialog" setting, which is read again on every call. The skip flag for
 * deleting invite messages comes from a system property that is read once, when the class loads.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.email.R;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.email.browse.MessageInviteView;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;

public class HwCustEmailInviteResponseImpl extends HwCustEmailInviteResponse {

    private static final String TAG = "HwCustEmailInviteResponseImpl";

    private Context mContext;

    /**
     * Read once at class load with a default of "false". Only the exact string "true" sets it.
     */
    private static boolean SKIP_CAL_INVITE_MSG_DELETE =
            "true".equals(HwUtility.operateSystemPropertiesString("ro.config.skip_cal_inv_msg_del", "false", "get"));

    public static final String ACTION_MEETING_RESPONSE_WITH_COMMENT =
        "com.android.email.intent.action.MEETING_RESPONSE_WITH_COMMENT";

    public HwCustEmailInviteResponseImpl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean isCustEnable() {
        return true;
    }

    /**
     * Queried on each call, so a change to the setting takes effect without recreating this
     * object. Only the exact value "true" counts.
     */
    public boolean isEmailInviteResponseCustomized(Context context) {
        return "true".equals(HwUtility.settingExGetString(context,
            "hw_show_calendar_invite_dialog"));
    }

    @Override
    public boolean isEqualMeetingAction(String action) {
        return ACTION_MEETING_RESPONSE_WITH_COMMENT.equals(action);
    }

    @Override
    public void onClickId(int id, long messageId, MessageInviteView inviteView) {
        return;
    }

    @Override
    public void showToastTip(int result) {
        boolean isShowInviteResponseDialog = isEmailInviteResponseCustomized(mContext);
        if (isShowInviteResponseDialog) {
            // Result codes 1, 2 and 3 map to the accepted, tentative and declined toasts. Any
            // other code shows nothing.
            switch (result) {
                case 1:
                    HwUtils.showToastLong(mContext, R.string.event_accepted_toast);
                    break;
                case 2:
                    HwUtils.showToastLong(mContext, R.string.event_tentative_toast);
                    break;
                case 3:
                    HwUtils.showToastLong(mContext, R.string.event_declined_toast);
                    break;
                default:
                    break;
            }
        } else {
            // Code 4 counts as a cancel and shows no toast. Every other code, including 1 to 3,
            // gets the generic responded toast.
            final boolean cancel = (result == 4);
            if (!cancel) {
               HwUtils.showToastLong(mContext, R.string.event_responded_toast);
            }
        }
    }

    public boolean isSkipCalInviteMsgDelete() {
        return SKIP_CAL_INVITE_MSG_DELETE;
    }

    @Override
    public void sendEditedMeetingResponseIfEdited(Context context, ContentValues pendingValues,
            long messaageId, int response, EmailServiceProxy service) throws RemoteException {
        // Without a context or service nothing is sent, and the method returns quietly.
        if (null == context || service == null) {
            return;
        }
        boolean isShowInviteDialog = isEmailInviteResponseCustomized(context);
        if (isShowInviteDialog && pendingValues != null) {
            // A missing or empty "bodyText" falls back to the plain response. The edited-text call
            // is used only when the customization is on and text is present.
            String userText = pendingValues.getAsString("bodyText");
            if (!TextUtils.isEmpty(userText)) {
                service.sendUserEditedMeetingResponse(messaageId, response, userText);
            } else {
                service.sendMeetingResponse(messaageId, response);
            }
        } else {
            service.sendMeetingResponse(messaageId, response);
        }
    }
}
