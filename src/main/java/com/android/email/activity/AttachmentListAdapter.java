package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.AsyncAttachmentBitmapLoader;
import com.android.email.AttachmentDownloadController;
import com.android.email.AttachmentDownloadManager;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.view.HighlightTextViewSnippet;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.util.DateTimeUtils;
import com.meizu.common.widget.CircularProgressButton;

import flyme.support.v7.widget.MzCursorAdapter;

import java.util.HashMap;

public class AttachmentListAdapter extends MzCursorAdapter<AttachmentListAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private boolean selectionMode = false;
    private boolean highlightEnabled = false;
    private String filterText;
    private AsyncAttachmentBitmapLoader bitmapLoader;
    private AttachmentDownloadManager downloadManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
        long id = cursor.getLong(0);
        String name = cursor.getString(1);
        long size = cursor.getLong(3);
        long date = cursor.getLong(16);
        String from = cursor.getString(17);
        String mimeType = cursor.getString(2);
        String dateText = DateTimeUtils.formatTimeStampString(context, date, 0);
        String sizeText = MzUtility.formatFileSize(size);
        Address sender = Address.unpackFirst(from);
        String senderName = sender != null? sender.toFriendly().trim() : null;

        View view = holder.itemView;
        ImageView fileIcon = (ImageView) view.findViewById(R.id.image_view);
        HighlightTextViewSnippet fileNameView = (HighlightTextViewSnippet) view.findViewById(R.id.attachment_name);
        HighlightTextViewSnippet senderNameView = (HighlightTextViewSnippet)view.findViewById(R.id.sender_name);
        TextView dateView = (TextView) view.findViewById(R.id.sending_time);
        TextView sizeView = (TextView) view.findViewById(R.id.attachment_size);
        CircularProgressButton progressButton = (CircularProgressButton) view.findViewById(R.id.circular_progress_button);
        TextView sendFailed = (TextView) view.findViewById(R.id.send_failed);
        CheckBox checkBox = (CheckBox)view.findViewById(android.R.id.checkbox);
        if(selectionMode){
            progressButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            progressButton.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }
        if(highlightEnabled && filterText != null) {
            fileNameView.setText(name, filterText);
            senderNameView.setText(senderName, filterText);
        }else {
            fileNameView.setText(name);
            senderNameView.setText(senderName);
        }

        fileIcon.setBackground(null);
        fileIcon.setImageResource(MzUtility.getAttachmentIconRes(mimeType));
        if(MimeUtility.mimeTypeMatches(mimeType, MzUtility.THUMBNAIL_MIME_TYPES)) {
            Bitmap bitmap = bitmapLoader.getOrRequestBitmap(id);
            if(bitmap != null){
                fileIcon.setBackgroundResource(R.drawable.attachment_avatar_bg);
                fileIcon.setImageBitmap(bitmap);
            }
        }
        dateView.setText(dateText);
        sizeView.setText(sizeText);
        view.setTag(id);

        int state = downloadManager.getStatus(id);
        updateButtonState(state, progressButton, false);
        if (state == 3) {
            senderNameView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            sendFailed.setVisibility(View.VISIBLE);
        } else {
            senderNameView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            sendFailed.setVisibility(View.GONE);
        }
        final AttachmentDownloadController attachmentController = downloadManager.getController(id);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentController != null){
                    attachmentController.startDownload();
                }
            }
        });
    }

    // state: 0 idle, 1 loading, 2 loaded, 3 failed
    public static void updateButtonState(int state, CircularProgressButton button, boolean animation) {
        switch (state) {
            case 0:
                button.setState(CircularProgressButton.State.IDLE, animation, true);
                break;
            case 1:
                button.setState(CircularProgressButton.State.PROGRESS, animation, false);
                button.setProgressForState(0);
                break;
            case 2:
                //don't animation when morph is running to prevent conflicts.
                animation = animation
                        && !button.isMorphing()
                        && button.getWidth() != 0;
                button.setState(CircularProgressButton.State.COMPLETE, animation, false);
                break;
            case 3:
                button.setState(CircularProgressButton.State.ERROR, animation, false);
                button.setProgress(-1, animation);
            default:
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.attachment_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public AttachmentListAdapter(Context context, Cursor c, AsyncAttachmentBitmapLoader bitmapLoader, AttachmentDownloadManager downloadManager) {
        super(context, c, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.bitmapLoader = bitmapLoader;
        new HashMap<>();
        this.downloadManager = downloadManager;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setFilterText(String text) {
        filterText = text;
    }

    public static String buildSearchSelection(Context context, String filter) {
        filter = filter.replaceAll("'", "''");
        // Escape '/' characters, in addition to '%' and '_' in local
        // search.
        filter = filter.replaceAll("\"", "\\\"");
        filter = filter.replaceAll("/", "//");
        filter = filter.replaceAll("%", "/%");
        filter = filter.replaceAll("_", "/_");
        String column = "fromList";

        String searchSelection = "( fileName LIKE '%" + filter + "%' ESCAPE '/')" +
                " OR ( " + column + " LIKE '%" +
                '\u0002' + "%" + filter + "%' ESCAPE '/')";

        return searchSelection;
    }

    public void setSelectionMode(boolean selectionModeEnabled) {
        selectionMode = selectionModeEnabled;
        notifyDataSetChanged();
    }

    public static class AttachmentCursorLoader extends PartialAttachmentCursorLoader {
        private String searchText = null;
        private boolean searchEnabled = false;
        private int sortType = 0;
        private boolean limitResults = false;
        private final static String[] SORT_ORDERS = {
                "timeStamp DESC ",
                "order_SenderName COLLATE NOCASE ASC, fromList COLLATE NOCASE ASC ",
                "order_Type COLLATE NOCASE ASC, order_Name COLLATE NOCASE ASC, fileName COLLATE NOCASE ASC ",
                "order_Name COLLATE NOCASE ASC, fileName COLLATE NOCASE ASC "
        };

        public AttachmentCursorLoader(Context context, long accountKey,
                                      AttachmentDownloadManager downloadManager, int sortType,
                                      boolean searchEnabled, String searchText, boolean limitResults) {
            super(context, accountKey, downloadManager, null);
            this.sortType = sortType;
            this.searchText = searchText;
            this.searchEnabled = searchEnabled;
            this.limitResults = limitResults;
        }

        @Override
        public android.database.Cursor loadInBackground() {
            return super.loadInBackground();
        }

        @Override
        public void buildSelection() {
            String baseSelection = "accountKey = " + accountKey;
            String selection;
            // Loaded messages outside the mailboxes of type 2, 8 and 1
            String messageSelection = "( messageKey IN (SELECT _id FROM Message WHERE (mailboxKey IN (SELECT _id FROM Mailbox WHERE (type != 2 AND type != 8 AND type != 1)) )AND flagLoaded=1) ) ";
            if (searchEnabled) {
                if(Utility.isEmpty(searchText)) {
                    String searchSelection = "_id = -1 ";
                    setSelection(searchSelection);
                } else {
                    selection = baseSelection + " AND ( "
                            + buildSearchSelection(getContext(), searchText)
                            + " ) " + " AND "
                            + messageSelection;
                    setSelection(selection);
                }
            } else {
                selection = baseSelection + " AND " + messageSelection;
                setSelection(selection);
                if (this.limitResults) {
                    setUri(EmailContent.uriWithLimit(getUri(), 100));
                } else {
                    setUri(EmailContent.Attachment.CONTENT_URI);
                }
            }
        }

        @Override
        public void applySortOrder() {
            super.setSortOrder(SORT_ORDERS[sortType]);
        }

        public void setLimitResults(boolean limitResults) {
            this.limitResults = limitResults;
        }
    }

    public static class PartialAttachmentCursorLoader extends ThrottlingCursorLoader {
        public AttachmentDownloadManager downloadManager;
        public final long accountKey;
        private long[] messageIds = null;
        public PartialAttachmentCursorLoader(Context context, long accountKey, AttachmentDownloadManager downloadManager, long[] messageIds) {
            super(context, EmailContent.Attachment.CONTENT_URI, EmailContent.Attachment.CONTENT_PROJECTION, null, null,
                    "timeStamp DESC ");
            this.accountKey = accountKey;
            this.downloadManager = downloadManager;
            this.messageIds = messageIds;
        }
        @Override
        public android.database.Cursor loadInBackground() {
            applySortOrder();
            buildSelection();
            Cursor cursor = super.loadInBackground();
            while(!cursor.isClosed() && cursor.moveToNext()) {
                long attachmentId = cursor.getLong(0);
                EmailContent.Attachment attachment = new EmailContent.Attachment();
                attachment.restore(cursor);
                if(downloadManager != null) {
                    downloadManager.addController(attachmentId, attachment);
                }
            }
            return cursor;
        }

        public void buildSelection(){
            String projectionAccountKey = "accountKey = " + accountKey;
            String projectionMessageKey;
            StringBuffer keys = new StringBuffer();
            if(messageIds != null && messageIds.length != 0){
                int length = messageIds.length;
                keys.append("(");
                for (int i = 0; i < length; ++i){
                    if(i != length - 1){
                        keys.append(messageIds[i]);
                        keys.append(",");
                    }else{
                        keys.append(messageIds[i]);
                    }
                }
                keys.append(")");
                projectionMessageKey = "messageKey IN " + keys.toString();
                setSelection(projectionAccountKey + " AND " + "( "+ projectionMessageKey + " ) ");
            }else{
                // No message ids: match no attachments
                projectionMessageKey = "messageKey = -999 ";
                setSelection(projectionAccountKey + " AND " + "( "+ projectionMessageKey + " ) ");
            }
        }
        public void applySortOrder(){
        }
    }
}
