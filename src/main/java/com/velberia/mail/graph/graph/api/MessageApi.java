/*
 * Reads, changes, deletes and moves mail messages through Microsoft Graph for one user. It covers
 * folder listings, a per-folder message delta round and single-message lookups. Each method builds
 * its request on the IGraphServiceClient that AuthProviderManager returns for an email or
 * MsAccount, and blocks until the service answers. Overloads that take a request builder continue
 * paging from a builder an earlier page returned, so callers start with an email overload and then
 * feed each page's next builder back in. The MIME method returns a stream instead of a parsed
 * Message.
 */
package com.velberia.mail.graph.graph.api;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.velberia.mail.graph.graph.request.StreamRequest;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IMessageCollectionPage;
import com.microsoft.graph.requests.extensions.IMessageCollectionRequestBuilder;
import com.microsoft.graph.requests.extensions.IMessageDeltaCollectionPage;
import com.microsoft.graph.requests.extensions.IMessageDeltaCollectionRequestBuilder;
import com.microsoft.graph.requests.extensions.IMessageRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.io.InputStream;
import java.util.List;

public class MessageApi {
    /**
     * Lists one folder's messages; requestOptions can carry query options such as $top, $select or
     * $filter.
     */
    public static IMessageCollectionPage getMessagesInFolder(String email,
                                                             String folderId,
                                                             List<Option> requestOptions)
                    throws MsalException, InterruptedException
    {

        return AuthProviderManager.getIntance().getProvider(email).me().mailFolders(folderId)
                .messages()
                .buildRequest(requestOptions).get();
    }

    /**
     * Runs the next page request from a builder taken off an earlier page, with the given options.
     */
    public static IMessageCollectionPage getMessagesInFolder(IMessageCollectionRequestBuilder builder, List<Option> requestOptions ) throws MsalException, InterruptedException {
        return builder.buildRequest(requestOptions).get();
    }

    /**
     * Starts a message delta round for one folder, with no token.
     */
    public static IMessageDeltaCollectionPage getMessagesInFolderDelta(String email, String folderId, List<Option> requestOptions)
            throws MsalException, InterruptedException
    {
        MsAccount account = ApiUtils.getMsAccount(email);
        return AuthProviderManager.getIntance().getProvider(account).me().mailFolders(folderId).messages().delta().buildRequest(requestOptions).get();
    }

    /**
     * Resumes the folder's delta round from a token saved earlier, with the given options.
     */
    public static IMessageDeltaCollectionPage getMessagesInFoldeWithLink(String deltaToken, String email, String folderId, List<Option> requestOptions) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        return AuthProviderManager.getIntance().getProvider(account).me().mailFolders(folderId).messages().delta(deltaToken).buildRequest(requestOptions).get();
    }


    /**
     * Continues a delta round from the builder an earlier delta page returned, without extra
     * options.
     */
    public static IMessageDeltaCollectionPage getMessagesInFolderNextLink(IMessageDeltaCollectionRequestBuilder builder)
            throws MsalException, InterruptedException {
        return builder.buildRequest().get();

    }

    /**
     * Resolves the account by email, then shares the account overload's request.
     */
    public static Message getMessageByID(String email, String messagId, final List<Option> requestOptions)
        throws MsalException, InterruptedException
    {
        final MsAccount account = ApiUtils.getMsAccount(email);
        return getMessageByID(account, messagId, requestOptions);
    }

    public static Message getMessageByID(MsAccount account, String messagId, final List<Option> requestOptions)
            throws MsalException, InterruptedException
    {
        return AuthProviderManager.getIntance().getProvider(account)
                    .me().messages(messagId).buildRequest(requestOptions).get();
    }

    /**
     * Wraps the message builder in StreamRequest with no options and returns the InputStream it
     * yields; closing that stream is left to the caller.
     */
    public static InputStream getMessageWithMimeByID(String email, String messageId) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        IMessageRequestBuilder builder = AuthProviderManager.getIntance().getProvider(account).me().messages(messageId);
        StreamRequest<Message> request = new StreamRequest<>(builder, null, Message.class);
        return request.get();
    }

    /**
     * Lists messages across the whole mailbox, not just one folder as getMessagesInFolder does.
     */
    public static IMessageCollectionPage getMessage(MsAccount account, List<Option> requestOptions) {
        return AuthProviderManager.getIntance().getProvider(account).me().messages().buildRequest(requestOptions).get();
    }

    public static IMessageCollectionPage getMessage(String email, List<Option> requestOptions) throws MsalException, InterruptedException {
        return AuthProviderManager.getIntance().getProvider(email).me().messages().buildRequest(requestOptions).get();
    }

    public static IMessageCollectionPage getMessage(IMessageCollectionRequestBuilder builder) throws MsalException, InterruptedException {
        return builder.buildRequest().get();
    }

    /**
     * Account overload, so it declares no checked exceptions; the email overload below does the
     * same delete after an account lookup.
     */
    public static void deleteMessage(MsAccount account, String messageId) {
        AuthProviderManager.getIntance().getProvider(account).me().messages(messageId).buildRequest().delete();
    }

    public static void deleteMessage(String email, String messageId)
            throws MsalException, InterruptedException
    {
        MsAccount account = ApiUtils.getMsAccount(email);
        AuthProviderManager.getIntance().getProvider(account).me().messages(messageId).buildRequest().delete();
    }

    /**
     * Sends a PATCH, so only the fields set on message are changed.
     */
    public static void updateMessage(String email, String messageId, Message message) throws MsalException, InterruptedException {
        IMessageRequestBuilder messageRequestBuilder = getMessagesWithRequestBuilder(email, messageId);
        messageRequestBuilder.buildRequest().patch(message);
    }

    /**
     * Returns the builder without running any request, so callers can build their own request on
     * it.
     */
    public static IMessageRequestBuilder getMessagesWithRequestBuilder(String email,
                                                                       String messageId)
                                                throws MsalException, InterruptedException
    {
        return AuthProviderManager.getIntance().getProvider(email).me().messages(messageId);
    }

    /**
     * Account overload of the same PATCH, with no checked exceptions because no lookup by email is
     * needed.
     */
    public static void updateMessage(MsAccount account, String messageId, Message message) {
        AuthProviderManager.getIntance().getProvider(account)
                .me().messages(messageId).buildRequest().patch(message);
    }

    /**
     * Posts the move action and returns the Message the service sends back for the destination
     * folder.
     */
    public static Message move(String email, String messageId, String destinationFolderId) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        return AuthProviderManager.getIntance().getProvider(account).me().messages(messageId)
                .move(destinationFolderId)
                .buildRequest()
                .post();
    }
}
