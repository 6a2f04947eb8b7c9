package com.android.email.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

/**
 * The other vendor builds' screen helpers: view look-ups that fail loudly on a missing id, safe
 * visibility changes, toasts, sizes, and the few layout answers their screens ask for.
 */
public class UiUtilities {

    /** The id of a view that must be in the layout: a missing one is a layout fault. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity parent, int viewId) {
        return (T) checkView(parent.findViewById(viewId));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View parent, int viewId) {
        return (T) checkView(parent.findViewById(viewId));
    }

    /** Short form of {@link #getView(View, int)}. */
    public static <T extends View> T d(View parent, int viewId) {
        return getView(parent, viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewOrNull(Activity parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewOrNull(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    /** The view, or null where the layout has none. */
    public static <T extends View> T findView(View parent, int viewId) {
        return getViewOrNull(parent, viewId);
    }

    private static View checkView(View v) {
        if (v == null) {
            throw new IllegalArgumentException("View doesn't exist");
        }
        return v;
    }

    /** Sets the visibility of the view with the id, if the activity has one. */
    public static void setVisibilitySafe(Activity parent, int viewId, int visibility) {
        setVisibilitySafe(parent.findViewById(viewId), visibility);
    }

    public static void setVisibilitySafe(View parent, int viewId, int visibility) {
        setVisibilitySafe(parent.findViewById(viewId), visibility);
    }

    public static void setVisibilitySafe(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /** Shows the view when the flag is set, else hides it (GONE). */
    public static void setVisibilitySafe(View v, boolean visible) {
        setVisibilitySafe(v, visible ? View.VISIBLE : View.GONE);
    }

    /** The account's icon as the WPS account list draws it: its mail provider's, by its address and protocol. */
    public static int getAccountImageIcon(Context context, com.android.emailcommon.provider.Account account) {
        return com.velberia.email.activity.setup.AccountIconUtil.getAccountIcon(account.getEmailAddress(),
                account.getProtocol(context));
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A byte count as the user reads it (e.g. "5.2 MB"). */
    public static String formatSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * The device's text size setting as a step of the message font sizes, from tiny (0) to huge
     * (4; 6 on a device with seven sizes): the step nearest the platform's font scale.
     */
    public static int getDefaultFontSizeBySettings(Context context) {
        final float[] scales = com.android.email.util.EmailFeature.isSevenFontDevice()
                ? new float[] {0.8f, 0.9f, 1.0f, 1.1f, 1.3f, 1.5f, 1.7f}
                : new float[] {0.8f, 0.9f, 1.0f, 1.1f, 1.3f};
        final float scale = context.getResources().getConfiguration().fontScale;
        int step = 0;
        for (int i = 1; i < scales.length; i++) {
            if (Math.abs(scales[i] - scale) < Math.abs(scales[step] - scale)) {
                step = i;
            }
        }
        return step;
    }

    /** Two panes (list beside message) on an extra-large screen only. */
    public static boolean useTwoPane(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /** The bitmap cut to the largest circle that fits it. */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /** The picture stored at the uri's file path (a directory entry's photo), null when there is none. */
    public static Bitmap getImageBitmap(String uri) {
        String path = android.net.Uri.parse(uri).getPath();
        return path == null ? null : android.graphics.BitmapFactory.decodeFile(path);
    }

    /**
     * Shows the menu item in the action bar as a button with the icon, the title as its
     * description, that hands a tap to the listener; nothing for a missing item.
     */
    public static void bindActionMenuItem(Activity activity, android.view.MenuItem item,
            View.OnClickListener listener, int titleId, int iconId) {
        if (item == null) {
            return;
        }
        item.setTitle(titleId);
        item.setIcon(iconId);
        android.widget.ImageButton button = new android.widget.ImageButton(activity, null,
                android.R.attr.actionButtonStyle);
        button.setImageResource(iconId);
        button.setContentDescription(activity.getString(titleId));
        button.setEnabled(item.isEnabled());
        button.setOnClickListener(listener);
        item.setActionView(button);
    }

    /** The list hears of its host's app bar (the Meizu main screen's) while it shows. */
    public static void attachScrollListener(androidx.fragment.app.Fragment fragment) {
        if (fragment.getActivity() instanceof EmailActivity
                && fragment instanceof com.android.email.IAppBarLayout) {
            ((EmailActivity) fragment.getActivity())
                    .addAppBarLayout((com.android.email.IAppBarLayout) fragment);
        }
    }

    public static void detachScrollListener(androidx.fragment.app.Fragment fragment) {
        if (fragment.getActivity() instanceof EmailActivity
                && fragment instanceof com.android.email.IAppBarLayout) {
            ((EmailActivity) fragment.getActivity())
                    .removeAppBarLayout((com.android.email.IAppBarLayout) fragment);
        }
    }

    /** The list's view is gone: it no longer hears of the host's app bar. */
    public static void onFragmentViewDestroyed(androidx.fragment.app.Fragment fragment) {
        detachScrollListener(fragment);
    }

    /** A list outside its search: the host's action bar shows the title, not the search's custom view. */
    public static void setupFragmentActionBar(androidx.fragment.app.Fragment fragment) {
        if (fragment.getActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar =
                    ((androidx.appcompat.app.AppCompatActivity) fragment.getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    /** A screen of the account's mail is gone: its pending look-up of the account's inbox is dropped. */
    public static void onActivityDestroyed(Activity activity, long accountId) {
        MailboxFinder.cancel(accountId);
    }

    /** A list is left (another is shown, or back is pressed): its search field lets go of the focus and the keyboard. */
    public static void saveFragmentState(Activity activity, androidx.fragment.app.Fragment fragment) {
        View view = fragment == null ? null : fragment.getView();
        if (view != null && view.findFocus() != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.findFocus().clearFocus();
        }
    }

    /** A pending list shown in place of another pending one keeps its list on screen, with no loading view over it. */
    public static void keepListView(Activity activity, View listView) {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /** An address field's keyboard without its emoji key: the keyboard's private option, as other fields set theirs. */
    public static void setImeNoEmojiIcon(android.widget.TextView view, Context context) {
        view.setPrivateImeOptions("disableEmoticonInput=true");
    }

    /** As {@link #setImeNoEmojiIcon(android.widget.TextView, Context)}: the field's length limit is its input filter. */
    public static void setImeNoEmojiIcon(android.widget.TextView view, Context context, int maxLength) {
        setImeNoEmojiIcon(view, context);
    }

    /** How long ago the time was ("5 minutes ago", "Yesterday, ..."), as the date itself once it is a week back. */
    public static String getRelativeTimeStringOnlyWeek(Context context, long time) {
        return android.text.format.DateUtils.getRelativeDateTimeString(context, time,
                android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.WEEK_IN_MILLIS, 0)
                .toString();
    }

    /** Whether compose offers rich text (the HTML editor and its format toolbar): the compose setting. */
    public static boolean useHtmlComposer(Context context) {
        return com.android.email.Preferences.getPreferences(context).getRichTextFormatting();
    }

    /** Resumes a compose that waited for an account's setup: the intent is started on the account. */
    public static void actionCompose(android.app.Activity activity, android.content.Intent composeIntent,
            long accountId) {
        activity.startActivity(new android.content.Intent(composeIntent).putExtra("account_id", accountId));
    }

    /**
     * Opens the reply (or reply to all) to the message, the dropped clip handed on with the intent; a context that is
     * no activity starts it in a new task.
     */
    public static void actionReply(Context context, Long messageId, int accountId, boolean replyAll,
            ClipData clipData, boolean multiWindow) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(replyAll ? "com.android.email.intent.action.REPLY_ALL"
                : "com.android.email.intent.action.REPLY");
        intent.putExtra("message_id", messageId.longValue());
        if (clipData != null) {
            intent.setClipData(clipData);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // The reading screen's compose actions (UIHandler, MessageListXL, messageview/MessageViewFragment).

    /** A new message from the account. */
    public static void actionCompose(Activity activity, long accountId) {
        activity.startActivity(MessageCompose.getMessageComposeIntent(activity, accountId));
    }

    /** The reply to the message; to its decrypted copy when it has one (decryptedMsgId above 0). */
    public static void actionReply(Activity activity, long messageId, long decryptedMsgId, boolean replyAll) {
        actionReply(activity, decryptedMsgId > 0 ? decryptedMsgId : messageId, 0, replyAll, null, false);
    }

    /** The forward of the message; of its decrypted copy when it has one. */
    public static void actionForward(Activity activity, long messageId, long decryptedMsgId) {
        startCompose(activity, "com.android.email.intent.action.FORWARD",
                decryptedMsgId > 0 ? decryptedMsgId : messageId);
    }

    /** The draft opened in compose. */
    public static void actionEditDraft(Activity activity, long messageId) {
        MessageCompose.actionEditDraft(activity, messageId);
    }

    /** A message whose sending was cancelled is opened in compose as a draft. */
    public static void actionEditCancelSending(Context context, long messageId) {
        MessageCompose.actionEditDraft(context, messageId);
    }

    /** Answers the meeting request of the message (accepted, tentative or declined). */
    public static void actionMeetingResponse(Activity activity, long messageId, int response) {
        com.android.email.Controller.getInstance(activity).sendMeetingResponse(messageId, response);
    }

    /**
     * The account a message is sent from without a screen (the voice command): the default one unless it is a Daum
     * or Naver Exchange account, then the first other one that is not; the given id when there is none.
     */
    public static long getAccountIdExceptEasDaumOrNaver(Context context, long defaultId) {
        long first = com.android.emailcommon.provider.Account.getDefaultAccountId(context);
        if (first != com.android.emailcommon.provider.Account.NO_ACCOUNT
                && !com.android.emailcommon.provider.Account.isEasSyncDaumOrNaver(context, first)) {
            return first;
        }
        for (com.android.emailcommon.provider.Account account : com.android.emailcommon.provider.EmailContent
                .restoreContentsWhere(context, com.android.emailcommon.provider.Account.class,
                        com.android.emailcommon.provider.Account.CONTENT_URI,
                        com.android.emailcommon.provider.Account.CONTENT_PROJECTION, null, null)) {
            if (!com.android.emailcommon.provider.Account.isEasSyncDaumOrNaver(context, account.mId)) {
                return account.mId;
            }
        }
        return defaultId;
    }

    private static void startCompose(Context context, String action, long messageId) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(action);
        intent.putExtra("message_id", messageId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Whether the Pantech friend mailbox is in use: this program's mailbox lists hold none. */
    public static boolean useFriendMailbox(Context context) {
        return false;
    }
}
