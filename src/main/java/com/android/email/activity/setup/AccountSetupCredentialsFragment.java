package com.android.email.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.databinding.AccountSetupCredentialsFragmentBinding;

/**
 * The credentials page of an account: the address it is for and the password typed for it. The page's Next hands
 * the result to its activity ({@link Callback#finishWithFragmentResult}), which reads it back through
 * {@link #getCredentialResults}.
 */
public class AccountSetupCredentialsFragment extends Fragment {
    /** Keys of the arguments and of the credential results. */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PROTOCOL = "protocol";
    public static final String EXTRA_CLIENT_CERT = "certificate";
    public static final String EXTRA_PASSWORD_FAILED = "password_failed";
    public static final String EXTRA_STANDALONE = "standalone";
    public static final String EXTRA_PASSWORD = "password";

    /** The activity that hosts the page. */
    public interface Callback {
        void finishWithResult(Bundle bundle);

        void finishWithFragmentResult();
    }

    private EditText mPasswordView;

    public static AccountSetupCredentialsFragment newInstance(String email, String protocol, String clientCert,
            boolean passwordFailed, boolean standalone) {
        AccountSetupCredentialsFragment fragment = new AccountSetupCredentialsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL, email);
        args.putString(EXTRA_PROTOCOL, protocol);
        args.putString(EXTRA_CLIENT_CERT, clientCert);
        args.putBoolean(EXTRA_PASSWORD_FAILED, passwordFailed);
        args.putBoolean(EXTRA_STANDALONE, standalone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = AccountSetupCredentialsFragmentBinding.inflate(inflater, container, false).getRoot();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.account_email)).setText(args.getString(EXTRA_EMAIL));
        mPasswordView = view.findViewById(R.id.account_password);
        if (args.getBoolean(EXTRA_PASSWORD_FAILED)) {
            mPasswordView.setError(getString(R.string.account_setup_basics_password_label));
        }
        View next = view.findViewById(R.id.next);
        next.setOnClickListener(v -> {
            if (TextUtils.isEmpty(mPasswordView.getText())) {
                mPasswordView.setError(getString(R.string.account_setup_basics_password_label));
            } else if (getActivity() instanceof Callback) {
                ((Callback) getActivity()).finishWithFragmentResult();
            }
        });
        return view;
    }

    /** The password typed, and the client certificate the page was given. */
    public Bundle getCredentialResults() {
        Bundle results = new Bundle();
        results.putString(EXTRA_PASSWORD, mPasswordView == null ? null : mPasswordView.getText().toString());
        Bundle args = getArguments();
        if (args != null) {
            results.putString(EXTRA_CLIENT_CERT, args.getString(EXTRA_CLIENT_CERT));
        }
        return results;
    }
}
