package com.android.exchange.eas;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The FolderSync command: reads the account's folders from the server into its mailboxes, from
 * the account's folder sync key on. An account that is not saved yet (the login's check) only
 * asks for the folders from the start, which proves that the server takes the login.
 */
public class EasFolderSync extends EasOperation {

    private static final String TAG = "EasFolderSync";

    // Tags: FolderHierarchy (code page 7)
    private static final int FOLDER_DISPLAY_NAME = 455;
    private static final int FOLDER_SERVER_ID = 456;
    private static final int FOLDER_PARENT_ID = 457;
    private static final int FOLDER_TYPE = 458;
    private static final int FOLDER_STATUS = 460;
    private static final int FOLDER_CHANGES = 462;
    private static final int FOLDER_ADD = 463;
    private static final int FOLDER_DELETE = 464;
    private static final int FOLDER_UPDATE = 465;
    private static final int FOLDER_SYNC_KEY = 466;
    private static final int FOLDER_FOLDER_SYNC = 470;

    /** The status of a FolderSync that went through. */
    public static final int RESULT_OK = 1;
    /** The server lost the folder sync key: the folders are read again from the start. */
    private static final int STATUS_INVALID_SYNC_KEY = 9;

    private final boolean mValidateOnly;

    public EasFolderSync(Context context, Account account) {
        super(context, account);
        mValidateOnly = !account.isSaved();
    }

    /**
     * The login's check of the account's server: the settings work when the server takes the
     * login and answers the folder list. The bundle says how it went, as the login reads it.
     */
    public Bundle validate() {
        Bundle bundle = new Bundle();
        EasOptions options = new EasOptions(this);
        int result = options.getProtocolVersionFromServer();
        int code;
        if (result == EasOptions.RESULT_OK) {
            setProtocolVersion(options.getProtocolVersionString());
            bundle.putString("validate_protocol_version", options.getProtocolVersionString());
            result = performOperation();
        }
        switch (result) {
            case RESULT_OK:
                code = MessagingException.NO_ERROR;
                break;
            case EasOptions.RESULT_PROTOCOL_VERSION_UNSUPPORTED:
                code = MessagingException.PROTOCOL_VERSION_UNSUPPORTED;
                break;
            case RESULT_AUTHENTICATION_ERROR:
                code = MessagingException.AUTHENTICATION_FAILED;
                break;
            case RESULT_PROVISIONING_ERROR:
                code = MessagingException.SECURITY_POLICIES_REQUIRED;
                break;
            case RESULT_FORBIDDEN:
                code = MessagingException.ACCESS_DENIED;
                break;
            case RESULT_NETWORK_PROBLEM:
                code = MessagingException.IOERROR;
                break;
            default:
                code = MessagingException.UNSPECIFIED_EXCEPTION;
        }
        bundle.putInt("validate_result_code", code);
        return bundle;
    }

    @Override
    protected String getCommand() {
        return "FolderSync";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        String syncKey = mValidateOnly || mAccount.mSyncKey == null ? "0" : mAccount.mSyncKey;
        Serializer s = new Serializer();
        s.start(FOLDER_FOLDER_SYNC).data(FOLDER_SYNC_KEY, syncKey).end().done();
        return s.toByteArray();
    }

    @Override
    protected int handleResponse(HttpResponse response)
            throws IOException, CommandStatusException {
        FolderSyncParser parser = new FolderSyncParser(response.getInputStream());
        parser.parse();
        if (parser.status == STATUS_INVALID_SYNC_KEY && !mValidateOnly
                && mAccount.mSyncKey != null) {
            // Read again from the start: the server's folders are matched by their ids
            mAccount.mSyncKey = null;
            return performOperation();
        }
        if (parser.status != RESULT_OK) {
            throw new CommandStatusException(parser.status);
        }
        if (!mValidateOnly) {
            ContentValues values = new ContentValues(1);
            values.put(Account.SYNC_KEY, parser.syncKey);
            mAccount.update(mContext, values);
            mAccount.mSyncKey = parser.syncKey;
            if (Mailbox.findMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX)
                    == Mailbox.NO_MAILBOX) {
                Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX, "Outbox")
                        .save(mContext);
            }
        }
        return RESULT_OK;
    }

    /**
     * A FolderSync answer read for the account, as the Samsung engine's account check gets it: a saved account's
     * mailboxes follow its changes and it keeps the new sync key; a status other than OK is the command's failure.
     */
    public int handleResponse(InputStream in) throws IOException, CommandStatusException {
        FolderSyncParser parser = new FolderSyncParser(in);
        parser.parse();
        if (parser.status != RESULT_OK) {
            throw new CommandStatusException(parser.status);
        }
        if (!mValidateOnly) {
            ContentValues values = new ContentValues(1);
            values.put(Account.SYNC_KEY, parser.syncKey);
            mAccount.update(mContext, values);
            mAccount.mSyncKey = parser.syncKey;
        }
        return RESULT_OK;
    }

    /** The mailbox type of an ActiveSync folder type, or -1 for a folder that holds no mail. */
    static int mailboxType(int folderType) {
        switch (folderType) {
            case 1: // user folder of any kind
            case 12: // user mail folder
                return Mailbox.TYPE_MAIL;
            case 2:
                return Mailbox.TYPE_INBOX;
            case 3:
                return Mailbox.TYPE_DRAFTS;
            case 4:
                return Mailbox.TYPE_TRASH;
            case 5:
                return Mailbox.TYPE_SENT;
            case 6:
                return Mailbox.TYPE_OUTBOX;
            default:
                return -1;
        }
    }

    private Mailbox findMailbox(String serverId) {
        List<Mailbox> boxes = EmailContent.restoreContentsWhere(mContext, Mailbox.class,
                Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION,
                Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.SERVER_ID + "=?",
                new String[] {Long.toString(mAccount.mId), serverId});
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** Reads a FolderSync response; a saved account's mailboxes follow its changes. */
    private final class FolderSyncParser extends Parser {
        int status;
        String syncKey;

        FolderSyncParser(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            if (nextTag(0) != FOLDER_FOLDER_SYNC) {
                throw new IOException("not a FolderSync response");
            }
            while (nextTag(FOLDER_FOLDER_SYNC) != END) {
                if (tag == FOLDER_STATUS) {
                    status = getValueInt();
                } else if (tag == FOLDER_SYNC_KEY) {
                    syncKey = getValue();
                } else if (tag == FOLDER_CHANGES) {
                    while (nextTag(FOLDER_CHANGES) != END) {
                        if (tag == FOLDER_ADD || tag == FOLDER_UPDATE) {
                            parseFolder(tag);
                        } else if (tag == FOLDER_DELETE) {
                            parseDelete();
                        } else {
                            skipTag();
                        }
                    }
                } else {
                    skipTag();
                }
            }
            return status == RESULT_OK;
        }

        private void parseFolder(int endTag) throws IOException {
            String serverId = null;
            String parentId = null;
            String name = null;
            int folderType = 0;
            while (nextTag(endTag) != END) {
                if (tag == FOLDER_SERVER_ID) {
                    serverId = getValue();
                } else if (tag == FOLDER_PARENT_ID) {
                    parentId = getValue();
                } else if (tag == FOLDER_DISPLAY_NAME) {
                    name = getValue();
                } else if (tag == FOLDER_TYPE) {
                    folderType = getValueInt();
                } else {
                    skipTag();
                }
            }
            int type = mailboxType(folderType);
            if (mValidateOnly || serverId == null || type < 0) {
                return;
            }
            Mailbox mailbox = findMailbox(serverId);
            if (mailbox == null && type != Mailbox.TYPE_MAIL) {
                // A system folder takes the place of the local one of its type (the outbox the
                // program made, or a placeholder inbox)
                mailbox = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, type);
            }
            if (mailbox == null) {
                mailbox = new Mailbox();
                mailbox.mAccountKey = mAccount.mId;
            }
            mailbox.mServerId = serverId;
            mailbox.mDisplayName = name;
            mailbox.mHierarchicalName = name;
            mailbox.mType = type;
            mailbox.mParentServerId = "0".equals(parentId) ? null : parentId;
            if (mailbox.mParentServerId != null) {
                Mailbox parent = findMailbox(mailbox.mParentServerId);
                if (parent != null) {
                    mailbox.mParentKey = parent.mId;
                    mailbox.mHierarchicalName = parent.mHierarchicalName + "/" + name;
                }
            }
            if (mailbox.isSaved()) {
                mailbox.update(mContext, mailbox.toContentValues());
            } else {
                mailbox.save(mContext);
            }
            LogUtils.d(TAG, "folder %s: %s", serverId, name);
        }

        private void parseDelete() throws IOException {
            while (nextTag(FOLDER_DELETE) != END) {
                if (tag == FOLDER_SERVER_ID) {
                    Mailbox mailbox = mValidateOnly ? null : findMailbox(getValue());
                    if (mailbox != null) {
                        EmailContent.delete(mContext, Mailbox.CONTENT_URI, mailbox.mId);
                    }
                } else {
                    skipTag();
                }
            }
        }
    }
}
