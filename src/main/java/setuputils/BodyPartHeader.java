package setuputils;

import android.content.Context;
import android.text.TextUtils;

import com.email.sdk.mail.AccountInfo2;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.Credential;
import com.email.sdk.provider.HostAuth;
import com.velberia.special.OauthInfo;

/**
 * A server preset applied to the setup data's account, as the SDK's setup check builds its accounts:
 * both servers from the preset's templates expanded for the address (with the preset's own addresses
 * and ports), signed in with the password the account had, or with the OAuth sign-in's token when
 * there is one. Named under its truncated package as its callers import it.
 */
public class BodyPartHeader {

    public static Account2 launch(Context context, SetupData setupData, AccountInfo2 provider, OauthInfo oauth) {
        Account2 account = setupData.getAccount() != null ? setupData.getAccount() : new Account2();
        String email = !TextUtils.isEmpty(account.getEmailAddress()) ? account.getEmailAddress() : setupData.getUsername();
        provider.expandTemplates(email);
        HostAuth recv = account.getOrCreateHostAuthRecv();
        String password = recv.getPassword() != null ? recv.getPassword() : setupData.getPassword();
        applyServer(recv, provider.incomingUri, provider.incomingUsername, password, provider.recv_address,
                provider.recvPort);
        HostAuth send = account.getOrCreateHostAuthSend();
        applyServer(send, provider.outgoingUri, provider.outgoingUsername, password, provider.send_address,
                provider.sendPort);
        if (oauth != null) {
            Credential credential = new Credential();
            credential.setProvider(provider.oauth);
            credential.setAccessToken(oauth.getAccessToken());
            credential.setRefreshToken(oauth.getRefreshToken());
            credential.setExpiresAt(System.currentTimeMillis() + oauth.getExpiresIn() * 1000L);
            recv.setCredential(credential);
            send.setCredential(credential);
        }
        setupData.setAccount(account);
        return account;
    }

    private static void applyServer(HostAuth auth, String uri, String username, String password, String address,
            int port) {
        if (uri != null) {
            HostAuth.setHostAuthFromUri(auth, uri);
        }
        auth.setCredentials(username, password);
        if (address != null) {
            auth.setAddress(address);
        }
        // A port of 0 keeps the one the uri gives.
        if (port != 0) {
            auth.setPort(port);
        }
    }
}
