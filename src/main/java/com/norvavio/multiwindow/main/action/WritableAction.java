/*
 * Shared perform path for actions that change conversations. Targets are grouped by account and
 * mailbox into uris carrying an ids parameter. A subclass turns those uris into
 * ContentProviderOperations, and the whole list is applied with one applyBatch. A null or empty
 * result at the uri or operation step ends perform with an error. A null or empty target
 * collection ends it with a success code.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.email.providers.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public abstract class WritableAction extends AbsAction implements Action {

    /**
     * Conversations to act on. It may be null or empty, and perform treats that as nothing to do.
     */
    protected Collection<Conversation> targets;

    public WritableAction(Collection<Conversation> targets) {
        this.targets = targets;
    }

    @Override
    public ActionResponse perform() {
        if (targets == null || targets.isEmpty()) {
            return new ActionResponse(this, ActionResponse.CODE_SUCCESS, "Invalid targets");
        }
        List<Uri> uris = assembleUris(targets);
        if (uris == null || uris.isEmpty()) {
            return new ActionResponse(this, ActionResponse.CODE_ERROR, "Invalid uri");
        }
        ArrayList<ContentProviderOperation> cpos = assembleCpo(uris);
        if (cpos == null || cpos.isEmpty()) {
            return new ActionResponse(this, ActionResponse.CODE_ERROR, "Invalid CPOs");
        }
        // The authority comes from the first uri only, so every operation goes to that one
        // provider in a single batch.
        String authority = uris.get(0).getAuthority();
        try {
            // Batch failures become CODE_ERROR carrying the exception message. Other exceptions
            // are not caught here.
            getResolver().applyBatch(authority, cpos);
        } catch (OperationApplicationException | RemoteException e) {
            return new ActionResponse(this, ActionResponse.CODE_ERROR, e.getMessage());
        }
        return new ActionResponse(this, ActionResponse.CODE_SUCCESS, "OK");
    }

    /**
     * Turns the grouped uris into operations. A null or empty list makes perform return an error.
     */
    protected abstract ArrayList<ContentProviderOperation> assembleCpo(List<Uri> uris);

    /**
     * Collect uris through accountUri + mailboxKey, and ids (or mergeMids) through accountUri + mailboxKey.
     */
    protected List<Uri> assembleUris(Collection<Conversation> targets) {
        // Both maps share the key "accountId:mailboxKey". The first conversation seen in a group
        // supplies that group's base uri.
        Map<String, Uri>          uriBuckets     = new HashMap<>();
        Map<String, StringJoiner> joinerBuckets  = new HashMap<>();
        for (Conversation conversation : targets) {
            long mailboxKey = conversation.mailboxKey;
            // The second path segment of accountUri is taken as the account id, so accountUri
            // needs at least two segments or get(1) throws.
            String accountId = conversation.accountUri.getPathSegments().get(1);
            String key =  accountId + ':' + mailboxKey;
            Uri uri = uriBuckets.get(key);
            if (uri == null) {
                uriBuckets.put(key, conversation.uri);
            }
            StringJoiner joiner = joinerBuckets.get(key);
            if (joiner == null) {
                joiner = new StringJoiner(",", "", "");
                joinerBuckets.put(key, joiner);
            }
            // The id is used when mergeMIDs equals it, and mergeMIDs otherwise. For example, id 42
            // with mergeMIDs "42" adds "42", while id 42 with "42,43" adds "42,43".
            String mergePart = String.valueOf(conversation.id).equals(conversation.mergeMIDs) ? String.valueOf(conversation.id) : conversation.mergeMIDs;
            joiner.add(mergePart);
        }
        List<Uri> list = new ArrayList<>();
        // Groups are read in HashMap iteration order, so the order of the returned uris is
        // unspecified.
        for (String key : uriBuckets.keySet()) {
            Uri baseUri = uriBuckets.get(key);
            if (baseUri == null) {
                continue;
            }
            StringJoiner joiner = joinerBuckets.get(key);
            if (joiner == null) {
                continue;
            }
            // For example, conversations 5 and 7 in account 1, mailbox 3 yield one uri:
            // conversation 5's uri with ids=5,7.
            Uri uri = baseUri.buildUpon().appendQueryParameter("ids", joiner.toString()).build();
            list.add(uri);
        }
        return list;
    }

}
