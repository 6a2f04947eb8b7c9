/*
 * Assembles a ComposeMessageInfo with chained setters and turns it into navigation directions for
 * the compose screen. A static factory starts each builder and records the compose action code.
 * The setters convert platform Uris into the SDK's Uri2 and filter attachment Uris as they are
 * set. buildMailDirections or buildSplashDirections then hands the accumulated info to the
 * matching navigation graph. Because filtering depends on mIsFromEmail, call setIsFromEmail before
 * the Uri attachment setters.
 */
package com.norvavio.multiwindow.compose;

import android.net.Uri;

import com.android.email.NavGraphDirections;
import com.android.email.NavGraphMobileDirections;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.provider.EmailProvider;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ComposeDirectionsBuilder {
    /**
     * One info object collects every setter's value; each setter overwrites its own field, so the
     * last call wins.
     */
    private ComposeMessageInfo info;
    private boolean mIsFromEmail = true;

    private ComposeDirectionsBuilder() {
        info = new ComposeMessageInfo();
    }

    /**
     * Each factory creates a fresh builder and sets one action code from ComposeConstant; the
     * factories differ only in that code.
     */
    public static ComposeDirectionsBuilder compose() {
        ComposeDirectionsBuilder builder = new ComposeDirectionsBuilder();
        builder.setAction(ComposeConstant.COMPOSE);
        return builder;
    }

    public static ComposeDirectionsBuilder replay() {
        ComposeDirectionsBuilder builder = new ComposeDirectionsBuilder();
        builder.setAction(ComposeConstant.REPLY);
        return builder;
    }

    public static ComposeDirectionsBuilder replayAll() {
        ComposeDirectionsBuilder builder = new ComposeDirectionsBuilder();
        builder.setAction(ComposeConstant.REPLY_ALL);
        return builder;
    }

    public static ComposeDirectionsBuilder feedback() {
        ComposeDirectionsBuilder builder = new ComposeDirectionsBuilder();
        builder.setAction(ComposeConstant.FEEDBACK);
        return builder;
    }

    public static ComposeDirectionsBuilder forward() {
        ComposeDirectionsBuilder builder = new ComposeDirectionsBuilder();
        builder.setAction(ComposeConstant.FORWARD);
        return builder;
    }

    public static ComposeDirectionsBuilder editDraft() {
        ComposeDirectionsBuilder builder = new ComposeDirectionsBuilder();
        builder.setAction(ComposeConstant.EDIT_DRAFT);
        return builder;
    }

    public ComposeDirectionsBuilder setAction(int action) {
        info.setAction(action);
        return this;
    }

    public ComposeDirectionsBuilder setMessage(Uri messageUri) {
        info.setMessageUri(toUri2(messageUri));
        return this;
    }

    public ComposeDirectionsBuilder setMessage(long messageId) {
        // Asks EmailProvider for the Uri2 of this id under the "uimessage" path instead of
        // converting a platform Uri.
        Uri2 messageUri = EmailProvider.Companion.getUri("uimessage", messageId);
        info.setMessageUri(messageUri);
        return this;
    }

    public ComposeDirectionsBuilder setBody(String body) {
        info.setBody(body);
        return this;
    }

    public ComposeDirectionsBuilder setSubject(String subject) {
        info.setSubject(subject);
        return this;
    }

    public ComposeDirectionsBuilder setAttachment(Uri attachment) {
        // A single Uri is wrapped in a list so it passes through the same filter; a null or
        // rejected Uri leaves an empty attachment list, which replaces any list set before.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(attachment);
        info.setAttachmentUri(toUri2(filterAttachments(uris)));
        return this;
    }


    public ComposeDirectionsBuilder setAccount(Account account) {
        info.setAccount(toUri2(account.uri));
        return this;
    }

    public ComposeDirectionsBuilder setAccount(Uri uri) {
        info.setAccount(toUri2(uri));
        return this;
    }

    public ComposeDirectionsBuilder setAccount(com.email.sdk.api.Account2 account) {
        info.setAccount(account.getUri());
        return this;
    }

    public ComposeDirectionsBuilder setAttachment(long id) {
        // Unlike the Uri overloads, the provider attachment Uri built from an id is never
        // filtered.
        Uri2 attachment = EmailProvider.Companion.getUri("uiattachment", id);
        ArrayList<Uri2> uris = new ArrayList<>();
        uris.add(attachment);
        info.setAttachmentUri(uris);
        return this;
    }

    public ComposeDirectionsBuilder setAttachments(List<Uri> uris) {
        info.setAttachmentUri(toUri2(filterAttachments(uris)));
        return this;
    }

    public ComposeDirectionsBuilder setTo(String to) {
        info.setTo(to);
        return this;
    }

    /**
     * Both build methods pass the same accumulated info and differ only in which navigation
     * graph's action they return.
     */
    public final NavGraphMobileDirections.LaunchCompose buildMailDirections() {
        return NavGraphMobileDirections.launchCompose(info);
    }

    public final NavGraphDirections.SplashToCompose buildSplashDirections() {
        return NavGraphDirections.splashToCompose(info);
    }

    public void setIsFromEmail(boolean isFromEmail) {
        // Has no effect on attachments already set, because filtering runs inside
        // setAttachment(Uri) and setAttachments.
        this.mIsFromEmail = isFromEmail;
    }

    // Drops null entries, and file:// URIs unless the request comes from the mail app itself
    private List<Uri> filterAttachments(List<Uri> attachments) {
        List<Uri> filterAttachments = new ArrayList<>();
        for (Uri attachment : attachments) {
            if (attachment != null) {
                if (mIsFromEmail || !attachment.toString().startsWith("file://")) {
                    filterAttachments.add(attachment);
                }
            }
        }
        return filterAttachments;
    }

    /** The platform uri as the SDK's uri, which the compose info carries (null stays null). */
    private static Uri2 toUri2(Uri uri) {
        return uri == null ? null : Uri2.Companion.parse(uri.toString());
    }

    private static List<Uri2> toUri2(List<Uri> uris) {
        // Converts element by element, so the result keeps the input's order and size.
        List<Uri2> result = new ArrayList<>();
        for (Uri uri : uris) {
            result.add(toUri2(uri));
        }
        return result;
    }
}
