package com.email.sdk.api;

import com.squareup.sqldelight.db.SqlCursor;
import com.email.sdk.utils.CursorUtils;
import com.email.sdk.customUtil.sdk.Uri2;

/**
 * A mail account of the SDK as its screens read it: the row of the account list (ids, uris of its
 * folder lists, settings and search, flags, sync settings, sender name and signature). Plain
 * getters and setters, so that the app's wrappers can copy and parcel it field by field.
 */
public class Account2 {
    private long id;
    private Uri2 uri;
    private int capabilities;
    private String name;
    private int providerVersion;
    private Uri2 folderListUri;
    private Uri2 fullFolderListUri;
    private boolean isDefault;
    private boolean visible;
    private boolean syncEnabled;
    private boolean readOnly;
    private String senderName;
    private String signature;
    private String protocol;
    private Uri2 settingsUri;
    private String emailAddress;
    private int syncInterval;
    private int syncLookback;
    private int color;
    private String type;
    private Uri2 searchUri;
    private Uri2 recentFolderListUri;
    /** Set while several accounts share one list, whose rows then show each account's type. */
    private boolean displayAccountType;

    public Account2() {
    }

    public Account2(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /** The account row the provider's account lists give (Projection.accountProjection), read by column name. */
    public Account2(SqlCursor cursor) {
        id = CursorUtils.getLong(cursor, "_id", 0L);
        uri = CursorUtils.getUri(cursor, "accountUri");
        name = CursorUtils.getString(cursor, "name");
        emailAddress = CursorUtils.getString(cursor, "accountManagerName");
        senderName = CursorUtils.getString(cursor, "senderName");
        folderListUri = CursorUtils.getUri(cursor, "folderListUri");
        fullFolderListUri = CursorUtils.getUri(cursor, "fullFolderListUri");
        searchUri = CursorUtils.getUri(cursor, "searchUri");
        signature = CursorUtils.getString(cursor, "signature");
        syncLookback = CursorUtils.getInt(cursor, "syncLookback");
        syncInterval = CursorUtils.getInt(cursor, "syncInterval");
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public Uri2 getUri() { return uri; }
    public void setUri(Uri2 uri) { this.uri = uri; }
    public int getCapabilities() { return capabilities; }
    public void setCapabilities(int capabilities) { this.capabilities = capabilities; }
    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getProviderVersion() { return providerVersion; }
    public void setProviderVersion(int providerVersion) { this.providerVersion = providerVersion; }
    public Uri2 getFolderListUri() { return folderListUri; }
    public void setFolderListUri(Uri2 folderListUri) { this.folderListUri = folderListUri; }
    public Uri2 getFullFolderListUri() { return fullFolderListUri; }
    public void setFullFolderListUri(Uri2 fullFolderListUri) { this.fullFolderListUri = fullFolderListUri; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isSyncEnabled() { return syncEnabled; }
    public void setSyncEnabled(boolean syncEnabled) { this.syncEnabled = syncEnabled; }
    public boolean isReadOnly() { return readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public Uri2 getSettingsUri() { return settingsUri; }
    public void setSettingsUri(Uri2 settingsUri) { this.settingsUri = settingsUri; }
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
    public int getSyncInterval() { return syncInterval; }
    public void setSyncInterval(int syncInterval) { this.syncInterval = syncInterval; }
    public int getSyncLookback() { return syncLookback; }
    public void setSyncLookback(int syncLookback) { this.syncLookback = syncLookback; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Uri2 getSearchUri() { return searchUri; }
    public void setSearchUri(Uri2 searchUri) { this.searchUri = searchUri; }
    public Uri2 getRecentFolderListUri() { return recentFolderListUri; }
    public void setRecentFolderListUri(Uri2 recentFolderListUri) { this.recentFolderListUri = recentFolderListUri; }
    public boolean isDisplayAccountType() { return displayAccountType; }
    public void setDisplayAccountType(boolean displayAccountType) { this.displayAccountType = displayAccountType; }

    /** The provider account row's type (0 a plain login, the OAuth kinds otherwise); 0 when the row is gone. */
    public int getAccountType() {
        com.email.sdk.provider.Account2 row = com.email.sdk.provider.Account2.restoreAccountWithId(id);
        return row == null ? 0 : row.getType();
    }

    /** The provider account row's flags; 0 when the row is gone. */
    public int getFlags() {
        com.email.sdk.provider.Account2 row = com.email.sdk.provider.Account2.restoreAccountWithId(id);
        return row == null ? 0 : row.getFlags();
    }

    /** The provider account row is marked incomplete: its setup was left before the end. */
    public boolean isSetupIncomplete() {
        com.email.sdk.provider.Account2 row = com.email.sdk.provider.Account2.restoreAccountWithId(id);
        return row != null && (row.getFlags() & com.email.sdk.provider.Account2.FLAGS_INCOMPLETE) != 0;
    }

    /** The provider account row is on security hold: it syncs no more until the user signs in to it again. */
    public boolean isLoginRequired() {
        com.email.sdk.provider.Account2 row = com.email.sdk.provider.Account2.restoreAccountWithId(id);
        return row != null && (row.getFlags() & com.email.sdk.provider.Account2.FLAGS_SECURITY_HOLD) != 0;
    }

    /** The combined view of all accounts (the provider's combined account id). */
    public boolean isCombined() { return id == 268435456L; }
    /** Whether the account keeps mail filter rules of its own: every real account, not the combined view. */
    public boolean supportsFilterRule() { return !isCombined(); }

    /** The account's inbox as a folder key: the provider's default_inbox uri of the account row. */
    public com.email.sdk.utils.FolderWrapper getDefaultFolder() {
        long inboxId = isCombined() ? com.email.sdk.provider.EmailProvider.Companion.encodeId(id, 0)
                : com.email.sdk.provider.Mailbox.Companion.findMailboxOfType(id, com.email.sdk.provider.Mailbox.TYPE_INBOX);
        return new com.email.sdk.utils.FolderWrapper(
                Uri2.parse(com.email.sdk.provider.EmailProvider.Companion.buildUri("uifolder", String.valueOf(inboxId))));
    }

    /** The account's first sync has given it its folders (an inbox): the provider's account syncStatus 0. */
    public boolean isInitialized() {
        return isCombined() || com.email.sdk.provider.Mailbox.Companion.findMailboxOfType(id, com.email.sdk.provider.Mailbox.TYPE_INBOX) != -1L;
    }

    /** Whether the other is the same account (accounts are told apart by their uri). */
    public boolean isSameAccount(Account2 other) {
        return other != null && java.util.Objects.equals(uri, other.uri);
    }
}
