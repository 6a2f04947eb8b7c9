package setuputils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;
import com.velberia.email.activity.setup.DuplicateAccountDialogFragment;

/**
 * The login page's dialogs: the duplicate-account notice and the loading dialog shown while the
 * address's domain is looked up. Named under its truncated package as its callers import it.
 */
public class DialogFragmentHolder {

    /** The notice that the address's account is on the device already. */
    public static DuplicateAccountDialogFragment newDuplicateAccount(String email) {
        return DuplicateAccountDialogFragment.newInstance(email);
    }

    /** A progress dialog that the user cannot cancel, kept across recreations by its fragment. */
    public static class Loading extends DialogFragment {
        private static final String TAG = "LoadingDialogFragment";

        public static Loading create() {
            Loading loading = new Loading();
            loading.setCancelable(false);
            return loading;
        }

        /** Shown once: a dialog already added is not added again. */
        public void show(FragmentManager manager) {
            if (!isAdded()) {
                show(manager, TAG);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            WpsProgressDialog dialog = new WpsProgressDialog(requireContext());
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getString(R.string.check_setup_data));
            return dialog;
        }
    }
}
