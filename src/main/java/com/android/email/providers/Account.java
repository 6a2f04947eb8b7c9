package com.android.email.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.email.content.CursorCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An account as the UI sees it: one row of UIProvider.ACCOUNTS_PROJECTION, as MailAppProvider
 * serves it.
 */
public class Account implements Parcelable {

    /** The id under which the combined view of all accounts stands. */
    public static final int COMBINED_ACCOUNT_ID = 0x10000000;

    public int id;
    public String displayName;
    public String senderName;
    public String accountName;
    public String accountId;
    public String type;
    public Uri uri;
    public Uri accountUri;
    public int capabilities;
    public Uri folderListUri;
    public Uri fullFolderListUri;
    public Uri recentFolderListUri;
    public Uri manualSyncUri;
    public Uri undoUri;
    public Uri updateDraftUri;
    public int syncFlags;
    public int securityHold;
    public String emailAddress;
    public String protocol;
    public int syncInterval;
    public String undoInfo;
    public String replyFroms;
    public final Settings settings;
    /** The account's quick responses (the provider's QuickResponse rows of this account). */
    public Uri quickResponseUri;
    /** The account's inbox; only its uris are known here. */
    public Folder mailbox;

    /** The list display settings that the conversation list compares between updates. */
    public static class Settings {
        public int listDisplayMode;
        public int listIconMode;
        public int listIconStyle;
        public int listPreviewMode;
        /** The account's inbox (its folder uri), which the WPS mail screen tells other folders from. */
        public com.android.email.utils.FolderUri defaultInbox;
    }

    public static final CursorCreator<Account> FACTORY = Account::new;

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return fromRow(in.readArray(Account.class.getClassLoader()));
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /** The accounts of a loaded account list, in its order (the WPS account switcher). */
    public static Account[] getAllAccounts(com.android.email.content.ObjectCursor<Account> cursor) {
        Account[] accounts = new Account[cursor.getCount()];
        for (int i = 0; cursor.moveToPosition(i); i++) {
            accounts[i] = cursor.getModel();
        }
        return accounts;
    }

    public Account(Cursor cursor) {
        id = cursor.getInt(UIProvider.ACCOUNT_ID_COLUMN);
        displayName = cursor.getString(UIProvider.ACCOUNT_NAME_COLUMN);
        senderName = cursor.getString(UIProvider.ACCOUNT_SENDER_NAME_COLUMN);
        accountName = cursor.getString(UIProvider.ACCOUNT_MANAGER_NAME_COLUMN);
        accountId = cursor.getString(UIProvider.ACCOUNT_ACCOUNT_ID_COLUMN);
        type = cursor.getString(UIProvider.ACCOUNT_TYPE_COLUMN);
        uri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_URI_COLUMN));
        accountUri = uri;
        capabilities = cursor.getInt(UIProvider.ACCOUNT_CAPABILITIES_COLUMN);
        folderListUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_FOLDER_LIST_URI_COLUMN));
        fullFolderListUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_FULL_FOLDER_LIST_URI_COLUMN));
        recentFolderListUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_RECENT_FOLDER_LIST_URI_COLUMN));
        manualSyncUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_MANUAL_SYNC_URI_COLUMN));
        undoUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_UNDO_URI_COLUMN));
        updateDraftUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_UPDATE_DRAFT_URI_COLUMN));
        syncFlags = cursor.getInt(UIProvider.ACCOUNT_SYNC_STATUS_COLUMN);
        securityHold = cursor.getInt(UIProvider.ACCOUNT_SECURITY_HOLD_COLUMN);
        emailAddress = cursor.getString(UIProvider.ACCOUNT_EMAIL_ADDRESS_COLUMN);
        protocol = cursor.getString(UIProvider.ACCOUNT_PROTOCOL_COLUMN);
        syncInterval = cursor.getInt(UIProvider.ACCOUNT_SYNC_INTERVAL_COLUMN);
        replyFroms = cursor.getString(UIProvider.ACCOUNT_REPLY_FROMS_COLUMN);
        settings = new Settings();
        settings.listDisplayMode = cursor.getInt(UIProvider.ACCOUNT_LIST_DISPLAY_MODE_COLUMN);
        settings.listIconMode = cursor.getInt(UIProvider.ACCOUNT_LIST_ICON_MODE_COLUMN);
        settings.listIconStyle = cursor.getInt(UIProvider.ACCOUNT_LIST_ICON_STYLE_COLUMN);
        settings.listPreviewMode = cursor.getInt(UIProvider.ACCOUNT_LIST_PREVIEW_MODE_COLUMN);
        Uri inboxUri = UIProvider.toUri(cursor.getString(UIProvider.ACCOUNT_INBOX_URI_COLUMN));
        mailbox = inboxUri == null ? null : new Folder(inboxUri);
        settings.defaultInbox = mailbox == null ? null : mailbox.folderUri;
        quickResponseUri = Uri.parse(com.android.emailcommon.provider.QuickResponse.CONTENT_URI + "/account/" + id);
    }

    /** The values of this account in the order of UIProvider.ACCOUNTS_PROJECTION. */
    public Object[] toRow() {
        return new Object[] {id, displayName, senderName, accountName, accountId, type,
                UIProvider.toString(uri), capabilities, UIProvider.toString(folderListUri),
                UIProvider.toString(fullFolderListUri), UIProvider.toString(recentFolderListUri),
                UIProvider.toString(manualSyncUri), UIProvider.toString(undoUri),
                UIProvider.toString(updateDraftUri), syncFlags, securityHold, emailAddress, protocol,
                syncInterval, replyFroms, settings.listDisplayMode, settings.listIconMode,
                settings.listIconStyle, settings.listPreviewMode,
                mailbox == null ? null : UIProvider.toString(mailbox.uri)};
    }

    /** An account with no values yet (default settings), for a subclass that fills it. */
    public Account() {
        settings = new Settings();
    }

    /** The account a parcel holds, as {@link #CREATOR} reads it. */
    public Account(Parcel in, ClassLoader loader) {
        this(rowCursor(in.readArray(loader)));
    }

    private static Cursor rowCursor(Object[] row) {
        MatrixCursor cursor = new MatrixCursor(UIProvider.ACCOUNTS_PROJECTION, 1);
        cursor.addRow(row);
        cursor.moveToFirst();
        return cursor;
    }

    static Account fromRow(Object[] row) {
        MatrixCursor cursor = new MatrixCursor(UIProvider.ACCOUNTS_PROJECTION, 1);
        cursor.addRow(row);
        cursor.moveToFirst();
        return new Account(cursor);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builds accounts from cursor rows. */
    public static class Builder {
        public Account buildFrom(Cursor cursor) {
            return new Account(cursor);
        }
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A Xiaomi mail account (an address at xiaomi.com). */
    public boolean isXiaomi() {
        return com.velberia.emailcommon.utility.Utility.isXiaoMiServer(getEmailAddress());
    }

    public String getSenderName() {
        return senderName;
    }

    public int getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountKey() {
        return accountId;
    }

    /** The id of the account's row in the account table. */
    public int accountKey() {
        return id;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public String getUndoInfo() {
        return undoInfo;
    }

    public String getProtocol(Context context) {
        return protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    /** The domain of an address (after its '@'), or the address when it has none; null for null. */
    public static String getDomain(String address) {
        return address == null ? null : address.substring(address.indexOf('@') + 1);
    }

    /** The domain of the account's address (after its '@'), or the address when it has none. */
    public String getDomain() {
        return emailAddress == null ? null : emailAddress.substring(emailAddress.indexOf('@') + 1);
    }

    public android.accounts.Account getAccountManagerAccount() {
        return new android.accounts.Account(accountName, type);
    }

    public boolean supportsCapability(int capability) {
        return (capabilities & capability) != 0;
    }

    public boolean isCombinedAccount() {
        return id == COMBINED_ACCOUNT_ID;
    }

    public boolean isVirtualAccount() {
        return isCombinedAccount();
    }

    public boolean isPop3Account() {
        return "pop3".equals(protocol);
    }

    public boolean isEasAccount() {
        return "eas".equals(protocol);
    }

    /** Meeting invitations are answered through Exchange. */
    public boolean isInviteSupported() {
        return isEasAccount();
    }

    public boolean isExchangeAccount() {
        return isEasAccount();
    }

    /** The account's type (its account-manager type, such as com.android.exchange) is the given one. */
    public boolean isEqualType(String accountType) {
        return TextUtils.equals(type, accountType);
    }

    public boolean isTemporary() {
        return TextUtils.isEmpty(accountName);
    }

    /** The addresses the user may send from: the account's own, then its custom froms. */
    public List<ReplyFromAccount> getReplyFromAccounts() {
        List<ReplyFromAccount> froms = new ArrayList<>();
        froms.add(new ReplyFromAccount(this, uri, emailAddress, senderName, emailAddress, false,
                false));
        froms.addAll(ReplyFromAccount.parseList(this, replyFroms));
        return froms;
    }

    public Uri buildUndoUri() {
        return undoUri == null ? null
                : undoUri.buildUpon().appendQueryParameter("undo", undoInfo).build();
    }

    /** Whether the other account is this one (same uri). */
    public boolean matches(Account other) {
        return other != null && Objects.equals(uri, other.uri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account && Objects.equals(uri, ((Account) o).uri)
                && Objects.equals(emailAddress, ((Account) o).emailAddress)
                && Objects.equals(displayName, ((Account) o).displayName)
                && capabilities == ((Account) o).capabilities;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, emailAddress, displayName, capabilities);
    }

    @Override
    public String toString() {
        return "Account{id=" + id + ", uri=" + uri + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(toRow());
    }

    /** The account's mail window (the stored account's sync lookback), 0 when it is not stored. */
    public int getSyncLookback() {
        com.android.emailcommon.provider.Account stored = com.android.emailcommon.provider.Account
                .restoreAccountWithId(com.android.email.EmailApplication.getInstance(), accountKey());
        return stored == null ? 0 : stored.getSyncLookback();
    }
}
