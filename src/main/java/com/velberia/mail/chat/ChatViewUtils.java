/*
 * Binds chat message rows: snippet text with the forward prefix and inline-picture markers
 * coloured, recipient details that fold and unfold, and bubble content. Three strings are loaded
 * from resources on first use into static fields and reused from then on. Two row designs share
 * the file. ChatViewHolder rows toggle through ChatItemClickListener, the bind*Details methods and
 * animateDetailsToggle. ViewHolder rows toggle through UserInfoClickListener and setUserInfoExpand
 * or setUserInfoCollaps. The fold state lives on the ChatMessage (getDetailsState,
 * getGestureSign); the bind and set methods write it and the listeners read it to choose the next
 * step.
 */
package com.velberia.mail.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

import com.velberia.mail.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils and helpers for chatlist views.
 */
public abstract class ChatViewUtils {

    /**
     * These three are filled lazily by their getters from whichever context calls first and are
     * never reset.
     */
    private static String inlinePicText;
    private static String forwardPrefix;
    private static SpannableString noContentText;

    /**
     * Layout values read once from the context's resources at construction; margins, paddings,
     * text sizes, max lines and min height are fixed at 0.
     */
    public static class ChatLayoutConfig {

        int leftMargin;

        int topMargin;

        int avatarSize;

        int paddingStart;

        int paddingEnd;

        int spacing;

        int screenWidth;

        int textSizeSmall;

        int textSizeLarge;

        int maxLines;

        int minHeight;

        String toLabel;

        String userEtcLabel;

        String peopleUnitLabel;

        public ChatLayoutConfig(Context context) {
            loadResources(context);
        }

        private void loadResources(Context context) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // Screen width is the display's width in pixels, and getDimensionPixelSize turns each
            // dimension into whole pixels.
            screenWidth = metrics.widthPixels;
            leftMargin = 0;
            topMargin = resources.getDimensionPixelSize(R.dimen.ui_12_dp);
            avatarSize = resources.getDimensionPixelSize(R.dimen.chat_user_head_size);
            paddingStart = 0;
            paddingEnd = 0;
            spacing = resources.getDimensionPixelSize(R.dimen.ui_7_dp);
            textSizeSmall = 0;
            textSizeLarge = 0;
            maxLines = 0;

            minHeight = 0;

            toLabel = resources.getString(R.string.to);
            userEtcLabel = resources.getString(R.string.chat_item_msg_user_etc);
            peopleUnitLabel = resources.getString(R.string.chat_item_msg_people_unit);
        }
    }

    public interface ChatFragmentOperation {
        Vector getSelectId();

        boolean supportsStarred();

        void onViewClick(int position);

        void onActionModeItemClick(int position);

        void onViewLongClick(View view, int position);
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout headerLayout;
        public LinearLayout toolbarLayout;
        public RelativeLayout bodyLayout;
        public LinearLayout footerLayout;
        public ImageView avatarImage;
        public ImageView expandImage;
        public TextView senderText;
        public ImageView arrowImage;
        public TextView summaryText;
        public TextView dateText;
        public ImageView statusImage;
        public WpsProgressBar progressBar;
        public LinearLayout recipientsLayout;

        public TextView subjectText;
        public View separatorView;
        public TextView detailsText;

        public View detailsView;
        public TextView toText;
        public TextView toLabelText;
        public TextView ccText;
        public TextView ccLabelText;

        public TextView toLabelTextAlt;
        public TextView showDetailsText;
        public TextView hideDetailsText;
        public RelativeLayout contentLayout;
        public LinearLayout attachmentLayout;

        public ChatItemViews itemViews;

        public ChatMessage message;

        /**
         * True while animateDetailsToggle runs on this row; ChatItemClickListener ignores taps
         * meanwhile.
         */
        private boolean isAnimating = false;

        public ChatViewHolder(View view) {
            super(view);
        }
    }

    public static class ChatItemViews {

        LinearLayout container;

        RelativeLayout headerBar;
        TextView titleText;
        LinearLayout detailsLayout;
        TextView summaryText;
        ImageView arrowIcon;
    }

    /**
     * Builds a SpannableString with applied styling for the forward prefix and inline pictures.
     * 
     * @param text The input text to style
     * @param context Context for accessing resources
     * @return A styled SpannableString with highlighted elements
     */
    private static SpannableString buildHighlightedText(String text, Context context) {
        // Empty or null text gives an empty spannable with no spans.
        if (TextUtils.isEmpty(text))
            return new SpannableString("");
        SpannableString spannable = new SpannableString(text);

        int color = context.getResources().getColor(R.color.ph_picture_text_color);

        // The prefix is coloured only when it starts the text, over exactly its length.
        if (text.startsWith(getForwardPrefix(context)))
            spannable.setSpan(
                    new ForegroundColorSpan(color),
                    0,
                    getForwardPrefix(context).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ArrayList<Integer> positions = findInlinePicPositions(text, context);
        if (positions != null)
            for (int start = 0; start < positions.size(); start++) {
                // Each match is coloured from the first '[' at or after it through the first ']'
                // at or after it, inclusive; for example, '[' at 10 and ']' at 15 give the span 10
                // to 16.
                int index = positions.get(start);
                spannable.setSpan(
                        new ForegroundColorSpan(color),
                        text.indexOf('[', index),
                        text.indexOf(']', index) + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        return spannable;
    }

    /**
     * Scans input text for inline picture placeholders.
     * 
     * @param text The input text to search
     * @param context Context for accessing resources
     * @return List of indices where inline pictures are found
     */
    public static ArrayList<Integer> findInlinePicPositions(String text, Context context) {
        // Returns null, not an empty list, when the text is empty or holds no placeholder, so
        // callers must check for null as buildHighlightedText does.
        if (TextUtils.isEmpty(text))
            return null;
        if (!text.contains(getInlinePicText(context)))
            return null;
        ArrayList<Integer> result = new ArrayList<Integer>();
        // Each pass finds the next match from offset and skips past it, so matches never overlap.
        // With a placeholder of length 5 and matches at 3 and 20, offset goes 0, 8, 25 and the
        // list is [3, 20].
        for (int offset = 0; text.substring(offset).contains(getInlinePicText(context));) {
            int foundPos = text.indexOf(getInlinePicText(context), offset);
            result.add(Integer.valueOf(foundPos));
            offset = foundPos + getInlinePicText(context).length();
        }
        return result;
    }

    private static String getForwardPrefix(Context context) {
        if (forwardPrefix == null)
            forwardPrefix = context.getResources().getString(R.string.body_forward_email_text);
        return forwardPrefix;
    }

    /**
     * One spannable is built and coloured over its whole length, and the same instance is then
     * returned to every caller.
     */
    public static SpannableString getNoContentText(Context context) {
        if (noContentText == null) {
            Resources res = context.getResources();
            noContentText = new SpannableString(res.getString(R.string.no_content_in_body));
            noContentText.setSpan(
                    new ForegroundColorSpan(res.getColor(R.color.ph_more_text_color)),
                    0,
                    noContentText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return noContentText;
    }

    public static String getInlinePicText(Context context) {
        if (inlinePicText == null)
            inlinePicText = context.getResources().getString(R.string.body_inline_pic_text);
        return inlinePicText;
    }

    /**
     * Returns the advance width from measureText cut down to an int, and 0 for null or empty text.
     */
    public static int measureTextWidth(String text, Paint paint) {
        if (text != null && text.length() > 0) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return (int) paint.measureText(text);
        }
        return 0;
    }

    private static boolean isForwardSubject(String subject) {
        String prefixPatttern;
        String subjectLowerCase;
        if (TextUtils.isEmpty(subject))
            return false;
        // Matches only at the start of the lowercased subject: fw, fwd, forward or the two Chinese
        // forms, followed by ':', '|' or a full-width colon. 'Fwd: notes' matches; 'Re: Fwd:
        // notes' does not.
        prefixPatttern = "^(fw|fwd|forward|转发|轉發)[:|：]";
        subjectLowerCase = subject.toLowerCase();
        return matchesPattern(subjectLowerCase, prefixPatttern);
    }

    private static boolean matchesPattern(String subject, String prefixPattern) {
        if (TextUtils.isEmpty(prefixPattern))
            return false;

        // The pattern is compiled on each call; with the ^ anchor, find() still needs the match at
        // index 0.
        Pattern pattern = Pattern.compile(prefixPattern);
        Matcher matcher = pattern.matcher(subject);
        return matcher.find();
    }


    /**
     * Example: snippet '  hello ' with subject 'FW: plan' shows the forward prefix followed by
     * 'hello'. An empty snippet on a forwarded subject shows the prefix and then the no-content
     * text, and on any other subject only the no-content text.
     */
    public static void bindSubject(ChatMessage message, ChatViewHolder holder, Context context) {
        String subject = message.getSnippet();
        if (TextUtils.isEmpty(subject))
            subject = "";
        else
            subject = subject.trim();
        // The forward test reads the message subject while the shown text comes from the snippet;
        // lowercasing happens inside isForwardSubject.
        String subjectLowerCase = message.getSubject();
        if (isForwardSubject(subjectLowerCase))
            subject = getForwardPrefix(context) + subject;
        String showText = "";
        if (TextUtils.isEmpty(subject) || subject.equals(getForwardPrefix(context)))
            showText = (new StringBuilder(subject)).append(getNoContentText(context)).toString();
        else
            showText = subject;
        holder.subjectText.setGravity(Gravity.LEFT);
        holder.subjectText.setText(buildHighlightedText(showText, context));
    }

    /**
     * Folds the details view to height 0, fills both To labels, and sets the flag that makes the
     * next tap unfold.
     */
    public static void bindCollapsedDetails(ChatViewHolder holder, ChatMessage message,
            Context context) {
        String toLabel;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.detailsView
                .getLayoutParams();
        params.height = 0;
        holder.detailsView.setLayoutParams(params);
        Resources resources = context.getResources();
        toLabel = (new StringBuilder(resources.getString(R.string.to))).append(resources.getString(R.string.colon)).append(" ").toString();
        holder.toLabelTextAlt.setText(toLabel);
        holder.toLabelText.setText(toLabel);
        // With the arrow hidden the collapsed recipient list is shown, otherwise the expanded
        // list.
        if(holder.arrowImage.getVisibility() == View.GONE){
            holder.detailsText.setText(message.getCollapsedRecipients());
        }else{
            holder.detailsText.setText(message.getExpandedRecipients());
        }
        holder.detailsText.setVisibility(View.VISIBLE);
        holder.showDetailsText.setText(context.getResources().getString(R.string.conversation_detail_show));
        // The flag is set true after folding, so ChatItemClickListener reads isExpanded() true as
        // unfold on the next tap.
        message.getDetailsState().setExpanded(true);
    }

    public static void bindExpandedDetails(ChatViewHolder holder, ChatMessage message, Context context,
        String from) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.detailsView
                .getLayoutParams();
        // The bound details can size to their content.
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        holder.detailsView.setLayoutParams(params);
        
        Resources resources = context.getResources();
        String toText = message.getToText().trim();
        if(!TextUtils.isEmpty(toText)){
            // A non-empty To text replaces the passed name, which is used only when the message
            // has no To text.
            from = toText;
        }
        // With neither, the To name and both To labels are hidden.
        if (!TextUtils.isEmpty(from)) {
            String toLabel = (new StringBuilder(resources.getString(R.string.to))).append(resources.getString(R.string.colon)).append(" ").toString();
            holder.toText.setText(from);
            holder.toText.setVisibility(View.VISIBLE);
            holder.toLabelText.setText(toLabel);
            holder.toLabelText.setVisibility(View.VISIBLE);
            holder.toLabelTextAlt.setText(toLabel);
            holder.toLabelTextAlt.setVisibility(View.VISIBLE);
        } else {
            holder.toText.setVisibility(View.GONE);
            holder.toLabelText.setVisibility(View.GONE);
            holder.toLabelTextAlt.setVisibility(View.GONE);
        }
        String ccText = message.getCcText().trim();
        // The Cc row is shown only when the trimmed Cc text is non-empty.
        if(ccText.length() != 0){
            String ccLabel = (new StringBuilder(
                    resources.getString(R.string.cc))).append(resources.getString(R.string.colon)).append(" ").toString();
            holder.ccText.setText(ccText);
            holder.ccText.setVisibility(View.VISIBLE);
            holder.ccLabelText.setText(ccLabel);
            holder.ccLabelText.setVisibility(View.VISIBLE);
        }else{
            holder.ccText.setVisibility(View.GONE);
            holder.ccLabelText.setVisibility(View.GONE);
        }
        holder.hideDetailsText.setText(context.getResources().getString(R.string.conversation_detail_hide));
        // Set false after unfolding, so the next tap folds.
        message.getDetailsState().setExpanded(false);
    }

    public static class ChatItemClickListener implements View.OnClickListener {
        /**
         * controller is the row's ChatMessage, whose interactive flag and details state decide
         * each tap.
         */
        private ChatMessage controller;
        private Context context;
        private String conversationKey;
        private ChatViewHolder holder;

        ChatItemClickListener(ChatMessage controller, Context context, String conversationKey,
                ChatViewHolder holder) {
            this.controller = controller;
            this.context = context;
            this.conversationKey = conversationKey;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing when the message is not interactive or the row's details
            // animation is still running, so a toggle cannot start mid-animation.
            if (!controller.isInteractive()) {
                return;
            }
            if (holder.isAnimating) {
                return;
            }
            // isExpanded() true here means the details are folded, so the row is bound open and
            // animated in; otherwise it is bound folded and animated out.
            if (controller.getDetailsState().isExpanded()) {
                bindExpandedDetails(holder, controller, context, conversationKey);
                animateDetailsToggle(holder, controller, true);
            } else {
                bindCollapsedDetails(holder, controller, context);
                animateDetailsToggle(holder, controller, false);
            }
        }
    }

    private static void animateDetailsToggle(final ChatViewHolder holder, final ChatMessage message,
            final boolean expanded) {
        // Example: unfolding with a details height of 120 runs alpha 0 to 1 and height 0 to 120;
        // folding runs 1 to 0 and 120 to 0.
        float oldAlpha = expanded ? 0.0F : 1.0F;
        float newAlpha = expanded ? 1.0F : 0.0F;
        int oldHeight = expanded ? 0 : message.getDetailsHeight();
        int newHeight = expanded ? message.getDetailsHeight() : 0;
        View detailsView = holder.detailsView
                ;
        // Before unfolding, the height is forced to 0 and the view is made visible, overriding the
        // WRAP_CONTENT that bindExpandedDetails set, so the growth starts from nothing.
        if (detailsView != null && expanded) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) detailsView
                    .getLayoutParams();
            params.height = 0;
            holder.detailsView.setLayoutParams(params);
            holder.detailsView.setVisibility(View.VISIBLE);
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(holder.detailsView, "alpha", new float[] {
                oldAlpha, newAlpha
        });
        ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[] {
                oldHeight, newHeight
        });
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated int as the layout height.
                int animatedValue = (Integer) animation.getAnimatedValue();
                View detailsView = holder.detailsView;
                if (detailsView != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) detailsView
                            .getLayoutParams();
                    params.height = animatedValue;
                    holder.detailsView.setLayoutParams(params);
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, heightAnimator);
        // Both animators share this 200 ms duration, so fade and height finish together.
        animatorSet.setDuration(200L);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                holder.isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.isAnimating = false;
                View detailsView = holder.detailsView;
                if (detailsView != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) detailsView
                            .getLayoutParams();
                    // -2 is WRAP_CONTENT, so an unfolded view sizes to its content after the
                    // fixed-height animation. A folded view stays at height 0, and its visibility
                    // is left as it is.
                    params.height = expanded ? -2 : 0;
                    holder.detailsView.setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /** The chat row's views, as the chat adapter finds them in chat_item_left/chat_item_right. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its height is switched by UserInfoClickListener between WRAP_CONTENT and 0.
         */
        public View measureContainer;
        public LinearLayout expand_view;
        public LinearLayout collapse_view;
        public View mChatViewItem;
        public LinearLayout mListViewItemLayout;
        public ImageView mIvSelect;
        public TextView tvCollapsedNames;
        public TextView tvSender;
        public TextView tvSendTime;
        public TextView mMsgItemExpandRecipient;
        public TextView mMsgItemCollapseRecipient;
        public ImageView ItemRead;
        public ImageView ItemStarred;
        public View mItemSenderLayout;
        public View llCollapseUserInfo;
        public TextView tvDetailsToNames;
        public TextView tvToKeyExpand;
        public TextView tvToKeyCollapse;
        public TextView tvCcKey;
        public TextView tvDetailsCcNames;
        public RelativeLayout infoBackground;
        public WpsProgressBar downloadProgressBar;
        public TextView content;
        public TextView mContentShowMore;
        public ImageView icon;
        public AttachmentHolder mAttachmentHolder;
        /** The message the row shows. */
        public ChatMessage mItem;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /** The attachment part of a chat row: the bar lists, their count, download-all and the fold arrow. */
    public static class AttachmentHolder {
        public TextView mAttachmentCount;
        public TextView mDownloadAll;
        public LinearLayout mAttachmentBarList;
        public LinearLayout mAttachmentBarListOriginInvisible;
        public RelativeLayout mMoreAttsDropDownLayout;
        public ImageView mUpDown;
    }

    /** The width of the text drawn with the paint, in whole pixels. */
    public static int getStringWidth(String text, Paint paint) {
        // Rounds up, so 41.2 px gives 42 where measureTextWidth would give 41; null gives 0.
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /** The message's text in its bubble: its snippet (at most ChatCacheItem's 200 characters), else the no-content text. */
    public static void setEmailContent(ChatMessage message, ViewHolder holder, Context context) {
        String text = message.getSnippet();
        if (TextUtils.isEmpty(text)) {
            holder.content.setText(getNoContentText(context));
        } else {
            // A snippet of 200 characters stays whole; one of 250 keeps its first 200.
            holder.content.setText(text.length() > 200 ? text.substring(0, 200) : text);
        }
    }

    /** The row's recipients folded: the one line measured for the row (with or without the select box). */
    public static void setUserInfoCollaps(ViewHolder holder, ChatMessage message, Context context) {
        // The flag is written first, so the next UserInfoClickListener tap opens the row.
        message.getGestureSign().setIsUserInfoCollaps(true);
        holder.collapse_view.setVisibility(View.VISIBLE);
        holder.expand_view.setVisibility(View.GONE);
        Resources resources = context.getResources();
        holder.tvToKeyCollapse.setText(resources.getString(R.string.to) + resources.getString(R.string.colon) + " ");
        // The checked variant is used while the select box is visible.
        CharSequence names = holder.mIvSelect.getVisibility() == View.VISIBLE
                ? message.getCollapseUserInfoChecked() : message.getCollapseUserInfo();
        holder.tvCollapsedNames.setText(names);
    }

    /** The row's recipients open: the To names (the sender name when there are none) and the Cc names. */
    public static void setUserInfoExpand(ViewHolder holder, ChatMessage message, Context context, String senderName) {
        message.getGestureSign().setIsUserInfoCollaps(false);
        holder.collapse_view.setVisibility(View.GONE);
        holder.expand_view.setVisibility(View.VISIBLE);
        Resources resources = context.getResources();
        holder.tvToKeyExpand.setText(resources.getString(R.string.to) + resources.getString(R.string.colon) + " ");
        String to = message.getToName(context).trim();
        // The sender name is used only when the trimmed To names are empty and a sender name was
        // given; otherwise the To text is shown, even if it is empty.
        holder.tvDetailsToNames.setText(TextUtils.isEmpty(to) && senderName != null ? senderName : to);
        String cc = message.getCcName(context).trim();
        // The Cc key and names share one visibility, hidden when the trimmed Cc names are empty.
        int ccVisibility = cc.isEmpty() ? View.GONE : View.VISIBLE;
        holder.tvCcKey.setText(resources.getString(R.string.cc) + resources.getString(R.string.colon) + " ");
        holder.tvCcKey.setVisibility(ccVisibility);
        holder.tvDetailsCcNames.setText(cc);
        holder.tvDetailsCcNames.setVisibility(ccVisibility);
    }

    /** A tap on a row's recipients opens them when folded and folds them when open. */
    public static class UserInfoClickListener implements View.OnClickListener {
        private final ChatMessage message;
        private final Context context;
        private final String senderName;
        private final ViewHolder holder;

        public UserInfoClickListener(ChatMessage message, Context context, String senderName, ViewHolder holder) {
            this.message = message;
            this.context = context;
            this.senderName = senderName;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The measure container follows the fold: WRAP_CONTENT when opening and 0 when
            // folding, applied after the views are switched.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.measureContainer.getLayoutParams();
            if (message.getGestureSign().isUserInfoCollaps()) {
                setUserInfoExpand(holder, message, context, senderName);
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            } else {
                setUserInfoCollaps(holder, message, context);
                params.height = 0;
            }
            holder.measureContainer.setLayoutParams(params);
        }
    }
}
