/*
 * Keeps the compose screen's regular and inline attachments as LiveData. The regular list is
 * rebuilt through switchMap each time MessageRepository emits a message. It combines the message's
 * own regular attachments with the compose info's attachment URIs, which are loaded from the email
 * provider or from local files. Later add and update calls replace that list. Inline attachments
 * are kept in a map keyed by content URI, and a separate LiveData reports the batch last inserted.
 * generateLocalAttachment builds every local attachment and fills in name and size from provider
 * metadata, falling back to the URI and the file.
 */
package com.norvavio.multiwindow.compose.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.velberia.ex.photo.util.ImageUtils;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Attachment;
import com.norvavio.multiwindow.compose.AttachmentFailureException;
import com.norvavio.multiwindow.dao.AttachmentDao;
import com.norvavio.multiwindow.dao.DaoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AttachmentRepository {

    private final MessageRepository messageRepository;
    /**
     * Created lazily by getAttachments. Every method that sets it needs getAttachments to have run
     * first, otherwise the field is still null.
     */
    private MediatorLiveData<List<Attachment>> liveData;
    /**
     * Holds only the batch from the latest insertInlines call. clearInlineLiveData resets it to an
     * empty list.
     */
    private final MutableLiveData<List<Attachment>> inlineLiveDate =
            new MutableLiveData<List<Attachment>>();
    private final AttachmentDao mDaoImpl;
    private final HashMap<Uri, Attachment> inlines;
    private final Context context;

    public AttachmentRepository(MessageRepository messageRepository, Context context) {
        this.messageRepository = messageRepository;
        mDaoImpl = DaoManager.getInstance().getDao(AttachmentDao.class);
        inlines = new HashMap<>();
        this.context = context;
    }

    public LiveData<List<Attachment>> getAttachments() {
        if (liveData == null) {
            // The cast relies on switchMap returning a MediatorLiveData. This lets the setters
            // below push lists into the same observed object.
            liveData = (MediatorLiveData<List<Attachment>>)
                    Transformations.switchMap(messageRepository.getMessageLiveData(),
                    message -> {
                        // The URIs come from the compose info's current value, not from the
                        // emitted message, so that value must be set when a message arrives.
                        List<Uri> attUris = util.ToastUtils.toUriList(messageRepository.getComposeMessageInfo().getValue()
                                .getAttachmentUri());
                        List<Attachment> att = new ArrayList<>();
                        int action = messageRepository.getAction();
                        // In ComposeRepository, actions 0 and 1 build reply quotes. Every other
                        // action, such as 2 (forward) or 3 (draft), carries over the message's
                        // regular attachments.
                        if (action != 0 && action != 1) {
                            att.addAll(message.getRegularAttachments());
                        }
                        for (Uri attUri : attUris) {
                            if (attUri == null) {
                                continue;
                            }
                            // Email-provider URIs are read through the DAO and all others as local
                            // files. Loads that return null are dropped. So are attachments with a
                            // contentId, because those are inline rather than regular.
                            if (EmailContent.AUTHORITY.equalsIgnoreCase(attUri.getAuthority())) {
                                Attachment inAtt = loadAttachment(attUri);
                                if (inAtt != null && inAtt.contentId == null) {
                                    att.add(inAtt);
                                }
                            } else {
                                Attachment inAtt = loadLocalFile(attUri, context);
                                if (inAtt != null && inAtt.contentId == null) {
                                    att.add(inAtt);
                                }
                            }
                        }
                        // Each message gets a fresh holder, so switchMap moves its subscription to
                        // it. Later setValue calls replace this whole list.
                        MutableLiveData<List<Attachment>> attachmentList = new MutableLiveData<>();
                        attachmentList.setValue(att);
                        return attachmentList;
                    });
        }
        return liveData;
    }

    public LiveData<List<Attachment>> getInlinesLiveData() {
        return inlineLiveDate;
    }

    public void clearInlineLiveData() {
        inlineLiveDate.setValue(new ArrayList<>());
    }

    /**
     * Returns a copy of the map's values. The order follows the HashMap, not the order of
     * insertion.
     */
    public List<Attachment> getInlineSource() {
        return new ArrayList<>(inlines.values());
    }

    /**
     * Null URIs and URIs already in the map are ignored. The URI is not converted (false), so
     * contentUri equals uri and a later repeat call hits the containsKey check.
     */
    public void addInline(Uri uri, Context context) throws AttachmentFailureException {
        if (uri == null || inlines.containsKey(uri)) {
            return;
        }
        Attachment attachment = generateLocalAttachment(context, uri, false);
        String contentId = generateContentId();
        attachment.contentId = contentId;
        // Sets bit 0x800 in the flags, the same bit insertInlines sets, together with a new
        // content ID.
        attachment.flags |= 0x800;
        inlines.put(attachment.contentUri, attachment);
    }

    /**
     * Matches by map key, which is the attachment's contentUri.
     */
    public void deleteInline(Uri uri) {
        inlines.remove(uri);
    }

    /**
     * Publishes a one-item list. This replaces the previous value rather than appending to it.
     */
    private void addAttachment(Attachment attachment) {
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        liveData.setValue(attachments);
    }

    /**
     * Unlike addInline, this converts URIs to real file paths and does not skip URIs already
     * present. If one URI fails, the earlier ones stay in the map but nothing is posted. postValue
     * lets this run off the main thread.
     */
    public void insertInlines(List<Uri> uris, Context context) throws AttachmentFailureException {
        List<Attachment> attachments = new ArrayList<>();
        for (Uri uri : uris) {
            Attachment attachment = generateLocalAttachment(context, uri, true);
            attachment.contentId = generateContentId();
            attachment.flags |= 0x800;
            attachments.add(attachment);
            inlines.put(attachment.contentUri, attachment);
        }
        inlineLiveDate.postValue(attachments);
    }

    /**
     * A null or empty list leaves the current value untouched.
     */
    public void addAttachments(List<Attachment> localExtras) {
        if (localExtras != null && localExtras.size() != 0) {
            liveData.setValue(localExtras);
        }
    }

    public Attachment loadAttachment(Uri uri) {
        return mDaoImpl.loadAttachment(uri);
    }

    /**
     * Existence is checked first so a missing file reports error code 1 with its path. Content
     * URIs are resolved to real paths only below Android 11 (API R).
     */
    public Attachment loadLocalFileWithException(Uri uri, Context context) throws AttachmentFailureException {
        if (!AttachmentUtils.attachmentExists(context, uri)) {
            throw new AttachmentFailureException("attachment no exist", 1, uri.getPath());
        }
        return generateLocalAttachment(context, uri, Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
    }

    /**
     * Failures are logged and reported as a statistics event, and null is returned instead of
     * throwing.
     */
    public Attachment loadLocalFile(Uri uri, Context context) {
        Attachment attachment = null;
        try {
            attachment = loadLocalFileWithException(uri, context);
        } catch (AttachmentFailureException e) {
            LogUtils.e(LogUtils.TAG, "load local file fail" + e.getMessage());
            KsoStatProxy.getInstance().onEventHappened(new MailStatusEvent("write", "fail", "attachment", e.getMessage()));
        }
        return attachment;
    }

    public void updateAttachments(List<Attachment> attachments) {
        liveData.setValue(attachments);
    }

    /**
     * Every URI is loaded before anything is published, so one failure publishes nothing. Success
     * replaces the list with just these attachments.
     */
    public void addAttachmentUris(List<Uri> uris, Context context) throws AttachmentFailureException {
        if (uris == null || uris.size() == 0) {
            return;
        }
        List<Attachment> attachments = new ArrayList<>();
        for (Uri uri : uris) {
            Attachment attachment = loadLocalFileWithException(uri, context);
            attachments.add(attachment);
        }
        liveData.setValue(attachments);
    }

    public void addAttachment(Uri uri, Context context) throws AttachmentFailureException {
        Attachment attachment = loadLocalFileWithException(uri, context);
        addAttachment(attachment);
    }

    /**
     * First queries DISPLAY_NAME and SIZE together. If that throws SQLiteException, it queries
     * each column separately and falls back to reading the size from the file. Security and
     * unsupported-operation errors become AttachmentFailureException. Any name or size still
     * missing at the end is derived from the URI or the file.
     */
    private Attachment generateLocalAttachment(Context context, Uri uri, boolean convertContentUri2Local) throws AttachmentFailureException {
        ContentResolver resolver = context.getContentResolver();
        // Rejects a null URI or one with an empty path before any query runs.
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            throw new AttachmentFailureException("Failed to create local attachment");
        }
        String type = resolver.getType(uri);
        // An unknown MIME type is stored as an empty string rather than null.
        if (type == null) {
            type = "";
        }
        Attachment att = new Attachment();
        att.uri = null;
        att.setName(null);
        att.size = 0;
        Uri localUri = uri;
        // Conversion changes only contentUri and thumbnailUri. Metadata is still queried through
        // the original uri.
        if (convertContentUri2Local) {
            String realPath = ImageUtils.getRealPathFromURI(context, uri);
            if (!TextUtils.isEmpty(realPath)) {
                localUri = Uri.parse("file://" + realPath);
            }
        }
        att.contentUri = localUri;
        att.thumbnailUri = localUri;
        Cursor metadataCursor = null;
        // Try to load the attachment metadata. Content provider - based URIs are queryable; for all
        // others, we'll have to rely on "best guess" ...
        try {
            metadataCursor = resolver.query(
                    uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (metadataCursor != null) {
                try {
                    if (metadataCursor.moveToNext()) {
                        att.setName(metadataCursor.getString(0));
                        att.size = metadataCursor.getInt(1);
                    }
                } finally {
                    // Close the cursor immediately after use to avoid any chance of leaking it
                    metadataCursor.close();
                    // Nulling the field after closing stops the outer finally from closing this
                    // cursor a second time.
                    metadataCursor = null;
                }
            }
        } catch (SQLiteException e) {
            // Try again, but without SIZE column
            metadataCursor = com.norvavio.multiwindow.compose.AttachmentUtils.getOptionalColumn(resolver, uri, OpenableColumns.DISPLAY_NAME);
            if (metadataCursor != null && metadataCursor.moveToNext()) {
                att.setName(metadataCursor.getString(0));
            }

            // Closed before the variable is reused for the SIZE query, so the DISPLAY_NAME cursor
            // cannot be left open.
            if (metadataCursor != null) {
                metadataCursor.close();
                metadataCursor = null;
            }

            metadataCursor = com.norvavio.multiwindow.compose.AttachmentUtils.getOptionalColumn(resolver, uri, OpenableColumns.SIZE);
            if (metadataCursor != null && metadataCursor.moveToNext()) {
                att.size = metadataCursor.getInt(0);
            } else {
                // If the provider returns no SIZE row, the size is read from the file.
                att.size = com.norvavio.multiwindow.compose.AttachmentUtils.getSizeFromFile(uri, resolver);
            }
        } catch (SecurityException e) {
            // Give up on this one
            throw new AttachmentFailureException("Security Exception from attachment uri", e);
        } catch (UnsupportedOperationException e) {
            throw new AttachmentFailureException("UnsupportedOperationException ", e);
        } finally {
            // Closes whatever cursor is still held, such as the SIZE cursor from the fallback
            // path.
            if (metadataCursor != null) {
                metadataCursor.close();
            }
        }

        // For example, a URI ending in /images/42 that has no DISPLAY_NAME gets the name "42".
        if (att.getName() == null) {
            // DisplayName wasn't found for the attachment - make up something
            att.setName(uri.getLastPathSegment());
        }
        // A size of 0 reported by the provider also triggers the file lookup, not only a missing
        // one.
        if (att.size == 0) {
            // Size wasn't found for the attachment - make up something
            att.size = com.norvavio.multiwindow.compose.AttachmentUtils.getSizeFromFile(uri, resolver);
        }
        att.contentType = type;
        return att;
    }

    // Characters to be used to compose content IDs.
    private static final String CONTENT_ID_ALPHABET = "0123456789abcdefghijklmnopqrstuv";

    /**
     * Random number generator for creating content IDs.
     */
    private static final Random sRandom = new Random(System.currentTimeMillis());

    /**
     * Generates a unique content ID for a message attachment.
     * @return the generated content ID.
     */
    private String generateContentId() {
        // Generate 24 alphanumeric chars.
        StringBuilder idBuilder = new StringBuilder();

        // The ID is "_wpsmail@", then 24 random characters, then "." and the current time in
        // milliseconds.
        idBuilder.append("_wpsmail@");
        for (int i = 0; i < 24; i++) {
            // Masking with 31 keeps the low five bits, so idx is always 0..31 and indexes the
            // 32-character alphabet even when nextInt() is negative. For example, -1 & 31 = 31
            // selects 'v'.
            int idx = sRandom.nextInt() & 31;
            char c = CONTENT_ID_ALPHABET.charAt(idx);
            idBuilder.append(c);
        }

        idBuilder.append(".");
        idBuilder.append(System.currentTimeMillis()).append("");

        return idBuilder.toString();
    }
}
