/*
 * Sends and drafts mail for an MsAccount through Microsoft Graph. A message can be sent in one
 * call, or created as a draft on the server and sent later by id. Reply and forward drafts are
 * created from an existing message.
 */
package com.velberia.mail.graph.graph.api;

import com.velberia.mail.graph.graph.authprovider.AuthProviderManager;
import com.velberia.mail.graph.graph.bean.MsAccount;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.models.extensions.Recipient;

import java.util.List;

public class SendApi {
    /**
     * Sends in a single call without a stored draft; the null second argument leaves
     * saveToSentItems to the service default.
     */
    public static void sendMail(MsAccount account, Message message) {
        AuthProviderManager.getIntance().getProvider(account).me().sendMail(message, null).buildRequest().post();
    }

    /**
     * Posting to me().messages() creates a draft on the server and returns it with its id, which
     * sendMail(account, messageId) can later send.
     */
    public static Message createMailInserver(MsAccount account, Message message) {
        return AuthProviderManager.getIntance().getProvider(account).me().messages().buildRequest().post(message);
    }

    /**
     * Sends a draft that already exists on the server, by its id.
     */
    public static void sendMail(MsAccount account, String messageId) {
        AuthProviderManager.getIntance().getProvider(account).me().messages(messageId).send().buildRequest().post();
    }

    /**
     * createForward is called with all-null arguments, so the forward draft is built from the
     * original message alone.
     */
    public static Message createForwardMailInserver(MsAccount account, String forwardMessageId,
                                                             List<Recipient> toList, Message message) {
        return AuthProviderManager.getIntance().getProvider(account).me().messages(forwardMessageId)
                .createForward(null, null, null).buildRequest().post();
    }

    /**
     * createReply is likewise called with null arguments, so the reply draft comes from the
     * original message alone.
     */
    public static Message createReplyMailInserver(MsAccount account, String messageId,
                                                           List<Recipient> toList, Message message) {
        return AuthProviderManager.getIntance().getProvider(account).me().messages(messageId)
                .createReply(null, null).buildRequest().post();
    }
}
