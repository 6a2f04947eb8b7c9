/*
 * Binds the views of the conversation_actionbar_popupwindow layout to typed fields, so callers can
 * reach each action row without their own lookups. A caller either inflates the layout through one
 * of the two inflate methods, both of which end in bind, or passes an already inflated root
 * straight to bind. bind resolves nine rows, each a LinearLayout holding an icon and a TextView.
 * It then either returns a binding whose twenty-seven view fields and root are all non-null, or
 * throws naming the first id it could not find. Every reference is final and set once at bind
 * time.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.AlphaImageView;

/**
 * Instances come only from bind, because the constructor is private, so every instance has passed
 * the lookup of all twenty-seven ids.
 */
public final class ConversationActionbarPopupwindowBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. bind casts the view it receives to LinearLayout only after all
     * lookups succeed, so a root of another type fails with ClassCastException at that point
     * rather than with the missing-id message.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * First of nine row triples, each a container, its icon and its label. The alarm, read, share
     * and star rows use plain ImageView icons, while the move, pdf, print, spam and un-spam rows
     * use AlphaImageView.
     */
    @NonNull
    public final LinearLayout messageAlarmButton;

    @NonNull
    public final ImageView messageAlarmImage;

    @NonNull
    public final TextView messageAlarmText;

    @NonNull
    public final LinearLayout messageMoveButton;

    @NonNull
    public final AlphaImageView messageMoveImage;

    @NonNull
    public final TextView messageMoveText;

    @NonNull
    public final LinearLayout messagePdf;

    @NonNull
    public final AlphaImageView messagePdfImg;

    @NonNull
    public final TextView messagePdfTv;

    @NonNull
    public final LinearLayout messagePrintButton;

    @NonNull
    public final AlphaImageView messagePrintImage;

    @NonNull
    public final TextView messagePrintText;

    @NonNull
    public final LinearLayout messageReadButton;

    @NonNull
    public final ImageView messageReadImage;

    @NonNull
    public final TextView messageReadText;

    @NonNull
    public final LinearLayout messageShareButton;

    @NonNull
    public final ImageView messageShareImage;

    @NonNull
    public final TextView messageShareText;

    @NonNull
    public final LinearLayout messageSpam;

    @NonNull
    public final AlphaImageView messageSpmImg;

    @NonNull
    public final TextView messageSpmTv;

    @NonNull
    public final LinearLayout messageStarButton;

    @NonNull
    public final ImageView messageStarImage;

    /**
     * Each field name follows the id it is bound to, so this label ends in Title because its id is
     * message_star_title.
     */
    @NonNull
    public final TextView messageStarTitle;

    @NonNull
    public final LinearLayout messageUnSpam;

    @NonNull
    public final AlphaImageView messageUnSpmImg;

    @NonNull
    public final TextView messageUnSpmTv;

    /**
     * Takes the views that bind has already resolved, in field declaration order. It performs no
     * checks of its own, so the non-null guarantee rests entirely on bind.
     */
    private ConversationActionbarPopupwindowBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout messageAlarmButton, @NonNull ImageView messageAlarmImage,
            @NonNull TextView messageAlarmText, @NonNull LinearLayout messageMoveButton,
            @NonNull AlphaImageView messageMoveImage, @NonNull TextView messageMoveText,
            @NonNull LinearLayout messagePdf, @NonNull AlphaImageView messagePdfImg,
            @NonNull TextView messagePdfTv, @NonNull LinearLayout messagePrintButton,
            @NonNull AlphaImageView messagePrintImage, @NonNull TextView messagePrintText,
            @NonNull LinearLayout messageReadButton, @NonNull ImageView messageReadImage,
            @NonNull TextView messageReadText, @NonNull LinearLayout messageShareButton,
            @NonNull ImageView messageShareImage, @NonNull TextView messageShareText,
            @NonNull LinearLayout messageSpam, @NonNull AlphaImageView messageSpmImg,
            @NonNull TextView messageSpmTv, @NonNull LinearLayout messageStarButton,
            @NonNull ImageView messageStarImage, @NonNull TextView messageStarTitle,
            @NonNull LinearLayout messageUnSpam, @NonNull AlphaImageView messageUnSpmImg,
            @NonNull TextView messageUnSpmTv) {
        this.rootView = rootView;
        this.messageAlarmButton = messageAlarmButton;
        this.messageAlarmImage = messageAlarmImage;
        this.messageAlarmText = messageAlarmText;
        this.messageMoveButton = messageMoveButton;
        this.messageMoveImage = messageMoveImage;
        this.messageMoveText = messageMoveText;
        this.messagePdf = messagePdf;
        this.messagePdfImg = messagePdfImg;
        this.messagePdfTv = messagePdfTv;
        this.messagePrintButton = messagePrintButton;
        this.messagePrintImage = messagePrintImage;
        this.messagePrintText = messagePrintText;
        this.messageReadButton = messageReadButton;
        this.messageReadImage = messageReadImage;
        this.messageReadText = messageReadText;
        this.messageShareButton = messageShareButton;
        this.messageShareImage = messageShareImage;
        this.messageShareText = messageShareText;
        this.messageSpam = messageSpam;
        this.messageSpmImg = messageSpmImg;
        this.messageSpmTv = messageSpmTv;
        this.messageStarButton = messageStarButton;
        this.messageStarImage = messageStarImage;
        this.messageStarTitle = messageStarTitle;
        this.messageUnSpam = messageUnSpam;
        this.messageUnSpmImg = messageUnSpmImg;
        this.messageUnSpmTv = messageUnSpmTv;
    }

    /**
     * Returns the same LinearLayout that bind received, so lookups through getRoot reach the same
     * subtree the fields point into.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false). With no parent, the root's layout parameters from
     * the XML are not resolved against any container, and the view is returned detached.
     */
    @NonNull
    public static ConversationActionbarPopupwindowBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; with attachToParent true and a null
     * parent, the addView call throws NullPointerException.
     */
    @NonNull
    public static ConversationActionbarPopupwindowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout's own root rather
        // than the parent, which is the view bind needs. parent only lets the inflater build
        // layout params for that root.
        View root = inflater.inflate(R.layout.conversation_actionbar_popupwindow, parent, false);
        // Adding the view after inflation ends in the same tree as attaching during inflation,
        // while still giving bind the layout root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each required id is searched under rootView in field order. The final cast requires rootView
     * itself to be a LinearLayout, not merely an ancestor of the views.
     */
    @NonNull
    public static ConversationActionbarPopupwindowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A failed lookup breaks out of this labeled block and skips the constructor call, falling
        // through to the throw below. The return is the only other way out of the block.
        missingId: {
            // id is assigned before each lookup so that, on a break, it still holds the id that
            // just failed. For example, if message_pdf_img and message_spm_tv are both absent, the
            // break happens at message_pdf_img and the message names that id; later ids are never
            // searched.
            id = R.id.message_alarm_button;
            // findViewById also checks rootView itself and its descendants. If a view with this id
            // exists but is not a LinearLayout, the assignment throws ClassCastException instead
            // of breaking.
            LinearLayout messageAlarmButton = rootView.findViewById(R.id.message_alarm_button);
            if (messageAlarmButton == null) {
                break missingId;
            }

            id = R.id.message_alarm_image;
            ImageView messageAlarmImage = rootView.findViewById(R.id.message_alarm_image);
            if (messageAlarmImage == null) {
                break missingId;
            }

            id = R.id.message_alarm_text;
            TextView messageAlarmText = rootView.findViewById(R.id.message_alarm_text);
            if (messageAlarmText == null) {
                break missingId;
            }

            id = R.id.message_move_button;
            LinearLayout messageMoveButton = rootView.findViewById(R.id.message_move_button);
            if (messageMoveButton == null) {
                break missingId;
            }

            id = R.id.message_move_image;
            AlphaImageView messageMoveImage = rootView.findViewById(R.id.message_move_image);
            if (messageMoveImage == null) {
                break missingId;
            }

            id = R.id.message_move_text;
            TextView messageMoveText = rootView.findViewById(R.id.message_move_text);
            if (messageMoveText == null) {
                break missingId;
            }

            id = R.id.message_pdf;
            LinearLayout messagePdf = rootView.findViewById(R.id.message_pdf);
            if (messagePdf == null) {
                break missingId;
            }

            id = R.id.message_pdf_img;
            AlphaImageView messagePdfImg = rootView.findViewById(R.id.message_pdf_img);
            if (messagePdfImg == null) {
                break missingId;
            }

            id = R.id.message_pdf_tv;
            TextView messagePdfTv = rootView.findViewById(R.id.message_pdf_tv);
            if (messagePdfTv == null) {
                break missingId;
            }

            id = R.id.message_print_button;
            LinearLayout messagePrintButton = rootView.findViewById(R.id.message_print_button);
            if (messagePrintButton == null) {
                break missingId;
            }

            id = R.id.message_print_image;
            AlphaImageView messagePrintImage = rootView.findViewById(R.id.message_print_image);
            if (messagePrintImage == null) {
                break missingId;
            }

            id = R.id.message_print_text;
            TextView messagePrintText = rootView.findViewById(R.id.message_print_text);
            if (messagePrintText == null) {
                break missingId;
            }

            id = R.id.message_read_button;
            LinearLayout messageReadButton = rootView.findViewById(R.id.message_read_button);
            if (messageReadButton == null) {
                break missingId;
            }

            id = R.id.message_read_image;
            ImageView messageReadImage = rootView.findViewById(R.id.message_read_image);
            if (messageReadImage == null) {
                break missingId;
            }

            id = R.id.message_read_text;
            TextView messageReadText = rootView.findViewById(R.id.message_read_text);
            if (messageReadText == null) {
                break missingId;
            }

            id = R.id.message_share_button;
            LinearLayout messageShareButton = rootView.findViewById(R.id.message_share_button);
            if (messageShareButton == null) {
                break missingId;
            }

            id = R.id.message_share_image;
            ImageView messageShareImage = rootView.findViewById(R.id.message_share_image);
            if (messageShareImage == null) {
                break missingId;
            }

            id = R.id.message_share_text;
            TextView messageShareText = rootView.findViewById(R.id.message_share_text);
            if (messageShareText == null) {
                break missingId;
            }

            id = R.id.message_spam;
            LinearLayout messageSpam = rootView.findViewById(R.id.message_spam);
            if (messageSpam == null) {
                break missingId;
            }

            id = R.id.message_spm_img;
            AlphaImageView messageSpmImg = rootView.findViewById(R.id.message_spm_img);
            if (messageSpmImg == null) {
                break missingId;
            }

            id = R.id.message_spm_tv;
            TextView messageSpmTv = rootView.findViewById(R.id.message_spm_tv);
            if (messageSpmTv == null) {
                break missingId;
            }

            id = R.id.message_star_button;
            LinearLayout messageStarButton = rootView.findViewById(R.id.message_star_button);
            if (messageStarButton == null) {
                break missingId;
            }

            id = R.id.message_star_image;
            ImageView messageStarImage = rootView.findViewById(R.id.message_star_image);
            if (messageStarImage == null) {
                break missingId;
            }

            id = R.id.message_star_title;
            TextView messageStarTitle = rootView.findViewById(R.id.message_star_title);
            if (messageStarTitle == null) {
                break missingId;
            }

            id = R.id.message_un_spam;
            LinearLayout messageUnSpam = rootView.findViewById(R.id.message_un_spam);
            if (messageUnSpam == null) {
                break missingId;
            }

            id = R.id.message_un_spm_img;
            AlphaImageView messageUnSpmImg = rootView.findViewById(R.id.message_un_spm_img);
            if (messageUnSpmImg == null) {
                break missingId;
            }

            id = R.id.message_un_spm_tv;
            TextView messageUnSpmTv = rootView.findViewById(R.id.message_un_spm_tv);
            if (messageUnSpmTv == null) {
                break missingId;
            }

            // Reached only when all twenty-seven lookups returned a view.
            return new ConversationActionbarPopupwindowBinding((LinearLayout) rootView,
                    messageAlarmButton, messageAlarmImage, messageAlarmText, messageMoveButton,
                    messageMoveImage, messageMoveText, messagePdf, messagePdfImg, messagePdfTv,
                    messagePrintButton, messagePrintImage, messagePrintText, messageReadButton,
                    messageReadImage, messageReadText, messageShareButton, messageShareImage,
                    messageShareText, messageSpam, messageSpmImg, messageSpmTv, messageStarButton,
                    messageStarImage, messageStarTitle, messageUnSpam, messageUnSpmImg,
                    messageUnSpmTv);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message shows the id's name rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partially filled
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
