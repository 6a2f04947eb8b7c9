package setup;

import android.os.Bundle;
import android.os.Parcelable;

import com.android.email.R;
import com.email.sdk.mail.setup.SetupData;
import com.email.sdk.provider.Account2;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.ui.login.BaseOwner;

/**
 * Starts the account setup flow that asks for an account's new password (the change-password
 * screen, which takes over with the account and the setup data it fills), from the screen that
 * owns it; named under its truncated package as its callers import it.
 */
public class AccountSetupLauncher {
    private final BaseOwner owner;

    public AccountSetupLauncher(BaseOwner owner) {
        this.owner = owner;
    }

    /** Opens the change-password screen for the account on the activity's navigation. */
    public void launch(SetupData setupData, Account2 account) {
        Bundle accountArgs = new Bundle();
        if (account instanceof Parcelable) {
            accountArgs.putParcelable("AccountSettings.for_account", (Parcelable) account);
        }
        Bundle args = new Bundle();
        args.putBundle("AccountSettings.for_account", accountArgs);
        args.putParcelable("com.android.email.setupdata", SerializeHelperKt.wrapSetupData(setupData));
        owner.getActivityNavController().navigate(R.id.change_password, args);
    }
}
