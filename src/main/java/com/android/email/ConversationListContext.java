package com.android.email;

import android.content.UriMatcher;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.google.common.base.Preconditions;

/**
 * Encapsulates the state of a list of conversations, such as the folder
 * and the query that are being listed.
 */
public class ConversationListContext {

    public final Account account;
    public final String query;
    public final Folder folder;

    /**
     * Any field may be null here; only withQuery insists on a non-null query.
     */
    private ConversationListContext(final Account account, final String query,
            final Folder folder) {
        this.account = account;
        this.query = query;
        this.folder = folder;
    }

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.android.mail.providers", "account/*/folder/*",
                0 /* code: dummy */);
    }

    /**
     * Creates a {@link ConversationListContext} from the provided bundle
     */
    public static ConversationListContext fromBundle(final Bundle inBundle) {
        // These keys must stay identical to the ones written by toBundle().
        final Account acct = inBundle.getParcelable("account");
        final Folder folder = inBundle.getParcelable("folder");
        return new ConversationListContext(acct,
                inBundle.getString("query"), folder);
    }

    /**
     * Convenience method to construct a {@link ConversationListContext} without a search query.
     */
    public static ConversationListContext of(final Account account, final Folder folder) {
        return new ConversationListContext(account, null /* query */, folder);
    }

    /**
     * Convenience method to construct a {@link ConversationListContext} with a search query.
     */
    public static ConversationListContext withQuery(final Account account, final Folder knownFolder,
            final String query) {
        // A null query throws NullPointerException. An empty one is accepted, but hasQuery still
        // reports false for it.
        return new ConversationListContext(account, Preconditions.checkNotNull(query), knownFolder);
    }

    /**
     * Convenience method to determine whether the given conversation list is being used to
     * solve a search query.
     */
    public static final boolean hasQuery(ConversationListContext context) {
        // Null and empty queries both count as no query, as does a null context.
        return context != null && !TextUtils.isEmpty(context.query);
    }

    /**
     * Packages the context as a bundle.
     */
    public Bundle toBundle() {
        // Null fields are stored too, so fromBundle restores them as null.
        final Bundle b = new Bundle();
        b.putParcelable("account", account);
        b.putString("query", query);
        b.putParcelable("folder", folder);
        return b;
    }
}
