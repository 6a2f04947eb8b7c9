/*
 * Fetches a user's mail folders through Microsoft Graph in three ways. It can list them with
 * request options, run a folder delta round, or read a single folder with selected properties. A
 * delta round can start fresh, resume from a saved delta token, or continue from a builder taken
 * off an earlier page. Email overloads resolve an MsAccount through ApiUtils before getting the
 * client.
 */
package com.velberia.mail.graph.graph.api;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.MailFolder;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.IMailFolderCollectionPage;
import com.microsoft.graph.requests.extensions.IMailFolderCollectionRequestBuilder;
import com.microsoft.graph.requests.extensions.IMailFolderDeltaCollectionPage;
import com.microsoft.graph.requests.extensions.IMailFolderDeltaCollectionRequestBuilder;
import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public class MailboxApi {
    /**
     * Runs the request built from the given builder, such as the next-page builder of an earlier
     * page.
     */
    public static IMailFolderCollectionPage getMailboxes(IMailFolderCollectionRequestBuilder builder,
                                                         String email, List<Option> requestOptions) throws MsalException, InterruptedException {
        return builder.buildRequest(requestOptions).get();
    }

    public static IMailFolderCollectionPage getMailboxes (String email, List<Option> requestOptions)
            throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        return AuthProviderManager.getIntance().getProvider(account).me().mailFolders()
                    .buildRequest(requestOptions).get();
    }

    /**
     * First delta request, with no token, so it starts a full round over the folders.
     */
    public static IMailFolderDeltaCollectionPage getMailboxesDelta(String email)
            throws MsalException, InterruptedException
    {
        MsAccount account = ApiUtils.getMsAccount(email);
        return AuthProviderManager.getIntance().getProvider(account).me().mailFolders()
                .delta()
                .buildRequest().get();
    }

    /**
     * Resumes from a token saved after an earlier round, so only changes since then come back.
     */
    public static IMailFolderDeltaCollectionPage getMailboxesWithDeltaLink(String deltaToken, String email) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);
        return AuthProviderManager.getIntance().getProvider(account)
                .me().mailFolders()
                .delta(deltaToken)
                .buildRequest().get();
    }

    /**
     * Continues a delta round from the builder an earlier delta page returned.
     */
    public static IMailFolderDeltaCollectionPage getMailboxesDeltaWithNextLink(IMailFolderDeltaCollectionRequestBuilder builder)throws MsalException, InterruptedException {
        return builder.buildRequest().get();
    }

    /**
     * select is passed to $select, so the returned MailFolder carries only the listed properties.
     */
    public static MailFolder getMailBoxInfo(String email, String mailBox, String select) throws MsalException, InterruptedException {
        MsAccount account = ApiUtils.getMsAccount(email);

        return AuthProviderManager.getIntance().getProvider(account)
                .me().mailFolders(mailBox).buildRequest().select(select).get();
    }
}
