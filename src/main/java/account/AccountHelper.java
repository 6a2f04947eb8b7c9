package account;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Credential;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.HostAuth;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.ui.login.PadAccountSetupOptionsController;

/**
 * The last step of the tablet's account setup: the checked account of the SDK's setup data becomes an
 * account of the program (its servers, sign-in and OAuth token copied over), which
 * PadAccountSetupOptionsController creates, adds to the system's accounts and announces, and the
 * page goes on to the account options. Named under its truncated package as its callers import it.
 */
public class AccountHelper {
    private final Context context;
    private final BaseFragment fragment;

    public AccountHelper(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void finishSetup(SetupData setupData) {
        Account account = toProgramAccount(setupData.getAccount());
        new PadAccountSetupOptionsController(context, fragment)
                .createAccount(new com.velberia.email.activity.setup.SetupData(setupData.getFlowMode(), account));
    }

    /** The program's account of the SDK's row: its address, names, flags, type and both servers. */
    public static Account toProgramAccount(Account2 source) {
        Account account = new Account();
        account.mEmailAddress = source.getEmailAddress();
        account.mDisplayName = source.getDisplayName();
        account.mSenderName = source.getSenderName();
        account.mFlags = source.getFlags();
        account.mType = source.getType();
        account.mSyncInterval = source.getSyncInterval();
        account.mSyncLookback = source.getSyncLookback();
        account.mProtocolVersion = source.getProtocolVersion();
        account.mSignature = source.getSignature();
        account.setTemporary(source.isTemporary());
        account.mHostAuthRecv = toProgramHostAuth(source.getOrCreateHostAuthRecv());
        account.mHostAuthSend = toProgramHostAuth(source.getOrCreateHostAuthSend());
        return account;
    }

    /**
     * The SDK's server preset chain of the WPS preset chain (the domain configuration service's answer): each
     * preset copied, linked in the same order; null for none.
     */
    public static com.email.sdk.mail.AccountInfo2 toAccountInfo(com.velberia.emailcommon.WpsProvider source) {
        if (source == null || source instanceof com.email.sdk.mail.AccountInfo2) {
            return (com.email.sdk.mail.AccountInfo2) source;
        }
        com.email.sdk.mail.AccountInfo2 info = new com.email.sdk.mail.AccountInfo2();
        com.norvavio.mail.serialize.SerializeHelperKt.copyFields(info, source);
        info.next = toAccountInfo(source.next);
        return info;
    }

    /** The SDK's setup data of the WPS setup data (its account, address and password), as the tablet's pages keep it. */
    public static SetupData toSdkSetupData(com.velberia.email.activity.setup.SetupData source) {
        SetupData setupData = new SetupData();
        setupData.setFlowMode(source.getFlowMode());
        setupData.setUsername(source.getUsername());
        setupData.setPassword(source.getPassword());
        setupData.setEmail(source.getEmail());
        if (source.getAccount() != null) {
            setupData.setAccount(toSdkAccount(source.getAccount()));
        }
        return setupData;
    }

    /** The SDK's row of the program's account: its address, names, flags, type and both servers. */
    public static Account2 toSdkAccount(Account source) {
        Account2 account = new Account2();
        account.setEmailAddress(source.mEmailAddress);
        account.setDisplayName(source.mDisplayName);
        account.setSenderName(source.mSenderName);
        account.setFlags(source.mFlags);
        account.setType(source.mType);
        account.setSyncInterval(source.mSyncInterval);
        account.setSyncLookback(source.mSyncLookback);
        account.setProtocolVersion(source.mProtocolVersion);
        account.setSignature(source.mSignature);
        account.setTemporary(source.mTemporary);
        if (source.mHostAuthRecv != null) {
            account.setHostAuthRecv(toSdkHostAuth(source.mHostAuthRecv));
        }
        if (source.mHostAuthSend != null) {
            account.setHostAuthSend(toSdkHostAuth(source.mHostAuthSend));
        }
        return account;
    }

    private static HostAuth toSdkHostAuth(com.android.emailcommon.provider.HostAuth source) {
        HostAuth auth = new HostAuth();
        auth.setProtocol(source.mProtocol);
        auth.setAddress(source.mAddress);
        auth.setPort(source.mPort);
        auth.setFlags(source.mFlags);
        auth.setLogin(source.mLogin);
        auth.setPassword(source.mPassword);
        auth.setDomain(source.mDomain);
        auth.setClientCertAlias(source.mClientCertAlias);
        if (source.mCredential != null) {
            com.email.sdk.provider.Credential credential = new com.email.sdk.provider.Credential();
            credential.setProvider(source.mCredential.mProviderId);
            credential.setAccessToken(source.mCredential.mAccessToken);
            credential.setRefreshToken(source.mCredential.mRefreshToken);
            credential.setExpiresAt(source.mCredential.mExpiration);
            auth.setCredential(credential);
            auth.setFlags(source.mFlags);
        }
        return auth;
    }

    private static com.android.emailcommon.provider.HostAuth toProgramHostAuth(HostAuth source) {
        com.android.emailcommon.provider.HostAuth auth = new com.android.emailcommon.provider.HostAuth();
        auth.mProtocol = source.getProtocol();
        auth.mAddress = source.getAddress();
        auth.mPort = source.getPort();
        auth.mFlags = source.getFlags();
        auth.mLogin = source.getLogin();
        auth.mPassword = source.getPassword();
        auth.mDomain = source.getDomain();
        auth.mClientCertAlias = source.getClientCertAlias();
        com.email.sdk.provider.Credential token = source.getCredential();
        if (token != null) {
            Credential credential = new Credential();
            credential.mProviderId = token.getProvider();
            credential.mAccessToken = token.getAccessToken();
            credential.mRefreshToken = token.getRefreshToken();
            credential.mExpiration = token.getExpiresAt();
            auth.mCredential = credential;
        }
        return auth;
    }
}
