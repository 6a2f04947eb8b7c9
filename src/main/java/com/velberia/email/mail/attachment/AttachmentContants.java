/*
 * Shared constants for the attachment screens: a content URI prefix, SQL subqueries that bring
 * sender name, receive time, sender address and mailbox key from the Message table into each
 * attachment row under aliases, sort keys and sort menu codes, MIME strings, icon codes with their
 * drawable table, dialog tags and type codes, extra keys, inline image patterns and a copy buffer
 * size. The aliases defined here are the column names AttachmentBean reads. The FILE_ICON_* codes
 * are positions in ATTACHMENT_FORMART_ICON_RES, so changing either side means changing the other.
 */
package com.velberia.email.mail.attachment;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class AttachmentContants {

    /**
     * Built from the provider authority and ending in a slash, so anything appended becomes the
     * next path segment.
     */
    public static final String ATTACHMENTURI_PREFIX = "content://" + EmailContent.AUTHORITY + "/uiattachment/";

    /**
     * Each alias must equal the AS name in its MESSAGE_PROJECTION_* subquery below, since that is
     * the column name a cursor exposes and AttachmentBean looks up; the account email alias has no
     * subquery in this class.
     */
    public static final String JOINT_MESSAGE_COLUMN_ALIAS_DISPLAY_NAME = "senderDisplayName";
    public static final String JOINT_MESSAGE_COLUMN_ALIAS_RECV_TIME = "recvTime";
    public static final String JOINT_MESSAGE_COLUMN_ALIAS_ACCOUNT_EMAIL = "accountEmail";
    public static final String JOINT_MESSAGE_COLUMN_ALIAS_SENDER_ADDRESS = "senderAddress";

    /**
     * A correlated subquery: for each attachment row, its messageKey picks one Message row, whose
     * displayName comes back as senderDisplayName. The three subqueries below follow the same
     * shape.
     */
    public static final String MESSAGE_PROJECTION_DISPLAY_NAME =
            "(SELECT displayName FROM Message WHERE _id=messageKey) AS senderDisplayName";

    public static final String MESSAGE_PROJECTION_TIMESTAMP =
            "(SELECT timeStamp FROM Message WHERE _id=messageKey) AS recvTime";

    public static final String MESSAGE_PROJECTION_FROM_LIST =
            "(SELECT fromList FROM Message WHERE _id=messageKey) AS senderAddress";

    public static final String MESSAGE_PROJECTION_MAILBOX_KEY =
            "(SELECT mailboxKey FROM Message WHERE _id=messageKey) AS mailboxKey";

    /** The attachment columns the older attachment manager's list reads. */
    public static final String[] ATTACHMENT_MGR_PROJECTION = {"_id", "fileName", "mimeType", "size", "contentUri",
            "messageKey", "accountKey", "uiState", "uiDownloadedSize"};

    /** The message columns joined to each attachment row (sender, receive time, mailbox). */
    public static final String[] JOINT_MESSAGE_PROJECTION = {MESSAGE_PROJECTION_DISPLAY_NAME,
            MESSAGE_PROJECTION_TIMESTAMP, MESSAGE_PROJECTION_FROM_LIST, MESSAGE_PROJECTION_MAILBOX_KEY};

    /** The columns the older list's rows show as they are, and the views that show them. */
    public static final String[] ATT_FROM_COLUMNS = {"fileName", JOINT_MESSAGE_COLUMN_ALIAS_DISPLAY_NAME};
    /**
     * Parallel to ATT_FROM_COLUMNS position by position: fileName goes to the name view and
     * senderDisplayName to the sender view, so both arrays need the same length and order.
     */
    public static final int[] ATT_TO_VIEWS = {R.id.attachment_mgr_name, R.id.attachment_mgr_sender};

    /**
     * Sort orders for attachment queries
     */
    public static class SortOrder {
        /**
         * The sender name, time and address keys are join aliases, so sorting by them works only
         * on a query whose projection includes the matching subqueries.
         */
        public static final String ORDER_KEY_SENDER_DISPLAY_NAME = JOINT_MESSAGE_COLUMN_ALIAS_DISPLAY_NAME;
        public static final String ORDER_KEY_RECV_TIME = JOINT_MESSAGE_COLUMN_ALIAS_RECV_TIME;
        public static final String ORDER_KEY_MIME_TYPE = "mimeType";
        public static final String ORDER_KEY_SENDER_ADDRESS = JOINT_MESSAGE_COLUMN_ALIAS_SENDER_ADDRESS;
        public static final String ORDER_KEY_FILE_NAME = "fileName";
        public static final String ORDER_KEY_ATT_SIZE = "size";
        public static final String ORDER_KEY_ATT_SAVE_STATUS = "uiState";
        /**
         * Unlike the other keys, which are bare column names, this one already carries a
         * descending direction.
         */
        public static final String ORDER_KEY_ATT_PREVIEW_TIME = "previewTime desc";
    }
    
    /** 排序类型定义 */
    // 默认排序
    public static final int MENU_SORT_BY_DEFAULT = 0;
    // 按照文件类型排序
    public static final int MENU_SORT_BY_MIME = 1;
    // 按照文件名排序
    public static final int MENU_SORT_BY_NAME = 2;
    // 按照发件人排序
    public static final int MENU_SORT_BY_SENDER = 3;	
    // 按照日期排序
    public static final int MENU_SORT_BY_DATE = 4;	
    // 按照状态排序
    public static final int MENU_SORT_BY_SAVE_STATUS = 5;	
    // 按照大小排序
    public static final int MENU_SORT_BY_SIZE = 6;	

    public static final String MIME_HTML = "text/html";
    public static final String MIME_TXT = "text/plain";
    public static final String MIME_XML = "text/xml";
    public static final String MIME_VCF = "text/x-vcard";
    public static final String MIME_APK = "application/vnd.android.package-archive";
    public static final String MIME_EXE = "application/x-msdos-program";
    public static final String MIME_WPS = "application/wps";
    public static final String MIME_WPT = "application/wpt";
    public static final String MIME_ET = "application/et";
    public static final String MIME_ETT = "application/ett";
    public static final String MIME_DPS = "application/dps";
    public static final String MIME_DPT = "application/dpt";
    public static final String MIME_DOC = "application/msword";
    public static final String MIME_XLS = "application/vnd.ms-excel";
    public static final String MIME_PPT = "application/vnd.ms-powerpoint";
    /**
     * Same string as MIME_PPT, so the value alone cannot tell a PPS attachment from a PPT one.
     */
    public static final String MIME_PPS = "application/vnd.ms-powerpoint";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_RAR = "application/rar";
    public static final String MIME_ZIP = "application/zip";
    /**
     * A second zip type; both zip strings belong to the compressed-type set below.
     */
    public static final String MIME_ZIP2 = "application/x-zip-compressed";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_TIFF = "image/tiff";
    public static final String MIME_BMP = "image/x-ms-bmp";
    public static final String MIME_AMR = "audio/amr";
    public static final String MIME_MID = "audio/midi";
    public static final String MIME_WAV = "audio/x-wav";
    public static final String MIME_MP3 = "audio/mpeg";
    public static final String MIME_RM = "audio/x-pn-realaudio";
    public static final String MIME_WMA = "audio/x-ms-wma";
    public static final String MIME_ACC = "application/acc";
    public static final String MIME_THEME = "application/theme";

    public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";


    public static final String MIME_FLV = "application/flv";
    public static final String MIME_MKV = "application/mkv";
    public static final String MIME_RMVB = "application/rmvb";

    public static final String MIME_AUDIO = "application/audio";
    public static final String MIME_VIDEO = "application/video";
    public static final String MIME_OGG = "application/ogg";
    public static final String MIME_ICS = "text/calendar";

    /**
     * A bare word rather than a type/subtype pair like the others.
     */
    public static final String MIME_MP3_2 = "mp3";

    public static final String MIME_PICTURE = "application/pic";
    // 默认的，未知的文件类型
    public static final String MIME_DEFAULT = "";

    // 邮箱自带的图标
    public static final int FILE_ICON_AMR = 0;
    /**
     * The icon codes, starting at 0 with FILE_ICON_AMR, are indexes into
     * ATTACHMENT_FORMART_ICON_RES, so FILE_ICON_PDF = 11 picks the twelfth entry, ic_att_pdf.
     * Several codes share a drawable: AUDIO, MID, MP3, WAV, WMA and OGG all give ic_att_music.
     */
    public static final int FILE_ICON_APK = 1;
    public static final int FILE_ICON_AUDIO = 2;
    public static final int FILE_ICON_DEFAULT = 3;
    public static final int FILE_ICON_DOC = 4;
    public static final int FILE_ICON_DPS = 5;
    public static final int FILE_ICON_DPT = 6;
    public static final int FILE_ICON_ET = 7;
    public static final int FILE_ICON_ETT = 8;
    public static final int FILE_ICON_MID = 9;
    public static final int FILE_ICON_MP3 = 10;
    public static final int FILE_ICON_PDF = 11;
    public static final int FILE_ICON_PICTURE = 12;
    public static final int FILE_ICON_PPS = 13;
    public static final int FILE_ICON_PPT = 14;
    public static final int FILE_ICON_RAR = 15;
    public static final int FILE_ICON_THEME = 16;
    public static final int FILE_ICON_TXT = 17;
    public static final int FILE_ICON_VCF = 18;
    public static final int FILE_ICON_VIDEO = 19;
    public static final int FILE_ICON_WAV = 20;
    public static final int FILE_ICON_WMA = 21;
    public static final int FILE_ICON_WPS = 22;
    public static final int FILE_ICON_WPT = 23;
    public static final int FILE_ICON_XML = 24;
    public static final int FILE_ICON_HTML = 25;
    public static final int FILE_ICON_ZIP = 26;
    public static final int FILE_ICON_XLS = 27;
    public static final int FILE_ICON_OGG = 28;
    /**
     * The last code is 29 and the table has 30 entries, so a new code needs its drawable added at
     * the same position.
     */
    public static final int FILE_ICON_EXE = 29;


    public static final String SQL_ESCAPECHARSET = "/";

    /**
     * Ordered to match the FILE_ICON_* codes; ET and ETT both use ic_att_ett, and DEFAULT uses
     * ic_att_more.
     */
    public static final int[] ATTACHMENT_FORMART_ICON_RES = new int[]{
            R.drawable.ic_att_amr,
            R.drawable.ic_att_apk,
            R.drawable.ic_att_music,
            R.drawable.ic_att_more,
            R.drawable.ic_att_word,
            R.drawable.ic_att_dps,
            R.drawable.ic_att_dpt,
            R.drawable.ic_att_ett,
            R.drawable.ic_att_ett,
            R.drawable.ic_att_music,
            R.drawable.ic_att_music,
            R.drawable.ic_att_pdf,
            R.drawable.ic_att_picture,
            R.drawable.ic_att_pps,
            R.drawable.ic_att_ppt,
            R.drawable.ic_att_rar,
            R.drawable.ic_att_theme,
            R.drawable.ic_att_txt,
            R.drawable.ic_att_vcf,
            R.drawable.ic_att_video,
            R.drawable.ic_att_music,
            R.drawable.ic_att_music,
            R.drawable.ic_att_wps,
            R.drawable.ic_att_wpt,
            R.drawable.ic_att_xml,
            R.drawable.ic_att_html,
            R.drawable.ic_att_zip,
            R.drawable.ic_att_xls,
            R.drawable.ic_att_music,
            R.drawable.ic_att_exe,

    };

    // 可处理的压缩文件类型
    public static final Set<String> HANDLEABLE_ATTACHMENT_COMPRESSED_FILE_TYPES =
            ImmutableSet.of(MIME_ZIP, MIME_ZIP2, MIME_RAR,"application/x-rar-compressed");

    /**
     * The RAR subset of the compressed set, with both RAR strings appearing in each; ImmutableSet
     * contents cannot change after creation.
     */
    public static final Set<String> HANDLEABLE_ATTACHMENT_RAR_FILE_TYPES =
            ImmutableSet.of(MIME_RAR, "application/x-rar-compressed");

    public static final String SECURITY_EXCEPTION_TAG = "securityException";
    public static final String ACTIVITY_NOT_FOUND_TAG = "activityNotFound";
    public static final String BLOCKED_TAG = "blocked";
    public static final String CANCEL_DOWNLOAD_TAG = "cancelDownload";
    public static final String DOWNLOAD_ALL_TAG = "downloadAll";
    public static final String PUSH_WPS_TAG = "pushWPSOffice";

    /**
     * Dialog type codes run from 1 to 8, and 0 is not one of them.
     */
    public static final int DIALOG_TYPE_DOWNLOAD = 1;
    public static final int DIALOG_TYPE_CANCEL_DOWNLOAD = 2;
    public static final int DIALOG_TYPE_NETWORK_ERR = 3;
    public static final int DIALOG_TYPE_ACTIVITY_NOT_FOUND = 4;
    public static final int DIALOG_TYPE_DOWNLOAD_ALL = 5;
    public static final int DIALOG_TYPE_BLOCK = 6;
    public static final int DIALOG_TYPE_SECURITY_EXCEPTION = 7;
    public static final int DIALOG_TYPE_PUSH_WPS = 8;

    // 不显示 ‘全部下载入口‘ 下载附件个数阈值
    public static final int DOWNLOAD_ALL_SHOWING_THRESHOLD = 1;

    /**
     * Key strings for extras; a reader must use the same constant as the writer.
     */
    public static final String EXTRA_DIALOG_TYPE = "dialogType";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_ATTACHMENT = "attachment";
    public static final String EXTRA_ATTACHMENT_SESSION = "attachmentSession";

    // 主动发起下载的入口
    public static final int DOWNLOAD_CLICK_ON_ITEM = 0;
    /**
     * With DOWNLOAD_CLICK_ON_ITEM above, codes 0 to 3 cover two ways of starting a download and
     * two of cancelling one, each split between the item and the download entry.
     */
    public static final int DOWNLOAD_CLICK_ON_DOWNLOAD = 1;
    public static final int CANCEL_CLICK_ON_ITEM = 2;
    public static final int CANCEL_CLICK_ON_DOWNLOAD = 3;

    /**
     * Ends in cmd=, so any text appended to it becomes the cmd query value.
     */
    public static final String FAKE_URI = "http://www.office.example?cmd=";

    public static final String ACTION_ATTACHMENT_INLINELOAD = "com.android.emailcommon.attachment.inlineLoad";

    public static final String INLINE_PATTERN_DOWNLOAD = "<img[^>]*src=\"((android[.]resource|content|file)(?-i):[^\"]*)\"";
    /**
     * Finds an img tag whose src starts with cid: and captures the rest in group 1, so
     * src="cid:logo1" yields logo1; IMG_LABEL_CID is that same prefix as plain text.
     */
    public static final String INLINE_PATTERN_NOTDOWNLOAD = "<img[^>]*src=\"cid(?-i):([^\"]*)\"";
    public static final String IMG_LABEL_CID = "cid:";

    public static final int NOT_ATTACHMENT_REQ = -1;//表示没有在attachment中找到mataType的资源ID
    public static final int ATTACHMENT_NOT_DELETED = 0;// attachment item is existed
    public static final int ATTACHMENT_DELETED = 1;// attachment item is deleted

    /**
     * Indexed by save state, as the trailing notes say; the middle entry is a transparent color
     * rather than a drawable.
     */
    public static int[] ATTACHMENT_SAVE_STATES_ICON_RES = new int[]{
            R.drawable.ic_download_normal, // 未保存/未下载
            R.color.transparent_color, // 保存，下载中
            R.drawable.ic_alert_red,// 下载失败
    };

    /**
     * A buffer length of 16 * 1024 = 16384 bytes.
     */
    public static final int COPY_BUFFER_SIZE = 16 * 1024;

}
