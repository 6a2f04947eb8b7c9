package i8;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;

/**
 * The progress shown while the account settings page removes its account; the page dismisses it
 * when the account is gone.
 */
public class DeleteAccountDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        WpsProgressDialog dialog = new WpsProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.remove_account));
        return dialog;
    }
}
