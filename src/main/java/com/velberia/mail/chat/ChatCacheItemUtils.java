/*
 * Static helpers that turn chat messages into what a chat list row shows. They pick a row type
 * from sender direction and attachment count, and tell whether the sender is the account. They
 * also get the sender's photo, address and names, join receiver names under an optional length
 * limit, and look up the folder and a short date.
 */
package com.velberia.mail.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.android.email.R;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.android.email.FormattedDateBuilder;
import com.velberia.mail.photomanager.PhotoManager;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Attachment;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.android.email.ui.ImageCanvas;

import java.util.List;

public class ChatCacheItemUtils {

    public static final int TYPE_COM_NO_ATT = 0;

    public static final int TYPE_COM_1_ATT = 1;

    public static final int TYPE_COM_MORE_ATT = 2;

    public static final int TYPE_TO_NO_ATT = 3;

    public static final int TYPE_TO_1_ATT = 4;

    public static final int TYPE_TO_MORE_ATT = 5;

    public static String SEPARATOR = " | ";

    /**
     * Types 0 to 2 are for own messages and 3 to 5 for others, each split by no, one or several
     * attachments; a null list counts as none. A received message with 3 attachments is
     * TYPE_TO_MORE_ATT (5).
     */
    public static int getItemType(ChatMessage chatMessage) {
        List<Attachment> listAttachment = chatMessage.getAttachments();

        if (chatMessage.isFromMe()) {
            if (listAttachment == null || listAttachment.size() == 0) {
                return TYPE_COM_NO_ATT;
            } else {
                if (listAttachment.size() == 1) {
                    return TYPE_COM_1_ATT;
                } else {
                    return TYPE_COM_MORE_ATT;
                }
            }
        } else {
            if (listAttachment == null || listAttachment.size() == 0) {
                return TYPE_TO_NO_ATT;
            } else {
                if (listAttachment.size() == 1) {
                    return TYPE_TO_1_ATT;
                } else {
                    return TYPE_TO_MORE_ATT;
                }
            }
        }
    }

    public static boolean isFromMe(ChatMessage message, boolean supportMultiAccount) {
        if (!supportMultiAccount) {
            return false;
        }
        String from = message.getFromEmailAddr().toLowerCase();
        String to = message.getAccountAddress().toLowerCase();
        if (from.length() > to.length()) {
            return from.startsWith(to);
        } else {
            return to.startsWith(from);
        }
    }

    public static int getReceiverCount(Message message) {
        // Counts To and Cc recipients only.
        return message.getToAddresses().length + message.getCcAddresses().length;
    }

    /*
     * 获得ChatListViewItem的头像
     */
    public static Bitmap getIcon(Context context, ChatMessage message, boolean isFromMe,
            boolean isClear) {
        Resources mResources = context.getResources();

        int width = mResources.getDimensionPixelSize(R.dimen.contact_header_image_width);

        int height = mResources.getDimensionPixelSize(R.dimen.contact_header_image_height);

        ImageCanvas.Dimensions dimensions = new ImageCanvas.Dimensions(width, height, 1.0f);
        if (isFromMe) {
            // Own messages get the contact icon for an empty name and address.
            return PhotoManager.getIconFromContact(dimensions, "", "");
        } else {
            return PhotoManager.getIconFromContact(dimensions, message.getFromName(context),
                    message.getFromEmailAddr().toLowerCase(), isClear);
        }
    }

    /*
     * 根据消息获得发件人邮箱地址
     */
    public static String getFromEmailAddr(ChatMessage chatMessage) {
        // Null From gives ""; if tokenizing finds nothing, the raw From string is returned; with
        // several tokens only the first address is used.
        String address = chatMessage.getFrom();
        String emailAddr = "";
        if (address != null) {
            emailAddr = address;
            Rfc822Token[] sender = Rfc822Tokenizer.tokenize(address);
            if (sender.length > 0) {
                emailAddr = sender[0].getAddress();
            }
        }
        return emailAddr;
    }

    /*
     * 获得ChatListViewItem的姓名
     */

    public static String getName(Context context, ChatMessage chatMessage) {
        // The account's own address is left out and the remaining sender names are joined with
        // commas.
        StringBuilder sb = parseNames(Address.parse(chatMessage.getFrom()),
                chatMessage.getAccountAddress(), ",", context);
        return sb + "";
    }

    public static StringBuilder parseNames(Address[] addrs, String ignoreAddress, String useSeparator, Context context) {
        return parseNames(addrs, ignoreAddress, useSeparator, context, 0);
    }

    /**
     * Addresses equal to ignoreAddress, ignoring case, are skipped. The loop stops once a name
     * brings the length to maxChar or more, so the result can run past maxChar by one name;
     * maxChar 0 or less means no limit. With maxChar 10, separator ", " and names Alice, Bob,
     * Carol, the result is "Alice, Bob" (10 characters).
     */
    public static StringBuilder parseNames(Address[] addrs, String ignoreAddress, String useSeparator, Context context, final int maxChar) {
        StringBuilder stringBuild = new StringBuilder();
        for (Address addr : addrs) {
            if (ignoreAddress != null && ignoreAddress.equalsIgnoreCase(addr.getAddress())) {
                continue;
            }
            if (stringBuild.length() > 0) {
                stringBuild.append(useSeparator);
            }
            stringBuild.append(addr.getSimplifiedName());

            if (maxChar > 0 && stringBuild.length() >= maxChar) {
                break;
            }
        }
        return stringBuild;
    }

    public static String getAllReceivers(Address[] addrs, String ignoreAddress, Context context, final int maxChar) {
        return parseNames(addrs, ignoreAddress, SEPARATOR, context, maxChar) + "";
    }

    public static Folder getFolder(Context context, ChatMessage chatMessage) {
        // The message's mailbox field serves as the folder id for the lookup.
        long fid = chatMessage.mailbox;
        return AttachmentUtils.getFolder(context, fid);
    }

    public static String getDateShort(Context context, long timestamp) {
        return new FormattedDateBuilder(context).formatShortSmart(timestamp).toString();
    }
}
