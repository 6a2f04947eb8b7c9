/*
 * Deletes the target conversations by building one delete operation per grouped uri from
 * WritableAction.assembleUris. No selection is set, so each uri with its ids parameter is the only
 * thing naming the rows.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.android.email.providers.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeleteAction extends WritableAction {

    public DeleteAction(Collection<Conversation> targets) {
        super(targets);
    }

    @Override
    protected ArrayList<ContentProviderOperation> assembleCpo(List<Uri> uris) {
        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        for (Uri uri : uris) {
            cpos.add(ContentProviderOperation.newDelete(uri).build());
        }
        return cpos;
    }

}
