/*
 * Exposes the POP/IMAP authenticator service as it stands for Graph accounts, adding no behaviour
 * of its own.
 */
package com.velberia.graph;

import com.android.email.service.PopImapAuthenticatorService;

public class GraphAuthenticatorService extends PopImapAuthenticatorService {
}
