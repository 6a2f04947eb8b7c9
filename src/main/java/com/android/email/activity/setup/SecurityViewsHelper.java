/*
 * Binds the use-SSL checkbox, the trust-all-certificates checkbox and the port field inside a
 * settings view to one HostAuth. initView pushes the HostAuth's state into the widgets, and
 * setListeners wires the reverse direction, so each toggle or keystroke updates mFlags or mPort on
 * that same object at once. Toggling SSL applies the service's default port through
 * SecuritySettings and then refreshes the dependent views.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.pim.platform.api.OnPlatCheckedChangeListener;
import com.amazon.pim.platform.widget.PlatCheckBox;
import com.android.email.R;
import com.android.email.util.PortUtils;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.HostAuth;

public final class SecurityViewsHelper {
    static void updatePortView(View view, int port) {
        ((EditText) UiUtilities.getView(view, R.id.port)).setText(String.valueOf(port));
    }

    static void updateUseSSLView(View view, boolean useSSL) {
        ((PlatCheckBox) UiUtilities.getView(view, R.id.use_ssl)).setChecked(useSSL);
    }

    static void updateTrustAllCertificates(View view, boolean trustAllCertificatesViewEnabled, boolean trustAllCertificates) {
        PlatCheckBox trustAllCertificatesCheckBox = (PlatCheckBox) UiUtilities.getView(view, R.id.trust_all_certificates);
        // The trust-all checkbox is shown only together with SSL, but its checked state is set
        // even while it is hidden.
        trustAllCertificatesCheckBox.setVisibility(trustAllCertificatesViewEnabled ? View.VISIBLE : View.GONE);
        trustAllCertificatesCheckBox.setChecked(trustAllCertificates);
    }

    static void initView(View view, HostAuth server) {
        boolean useSSL = HostAuth.isSSLOn(server);
        updateUseSSLView(view, useSSL);
        updateTrustAllCertificates(view, useSSL, HostAuth.canTrustAllCertificates(server));
        updatePortView(view, server.mPort);
    }

    static void setEditActionListenerOnPortView(View view, TextView.OnEditorActionListener oneaListener) {
        EditText portView = (EditText) UiUtilities.getView(view, R.id.port);
        // "Done" action without the fullscreen extract UI
        portView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        portView.setOnEditorActionListener(oneaListener);
    }

    static void setListeners(final View view, final View saveButton, final HostAuth server, final Context context, final String protocol) {
        PlatCheckBox useSslView = (PlatCheckBox) UiUtilities.getView(view, R.id.use_ssl);
        if (useSslView != null) {
            useSslView.setOnPlatCheckedChangeListener(new OnPlatCheckedChangeListener() {
                public void onCheckedChanged(View checkboxView, boolean isChecked) {
                    // setDefaultPort replaces the security bits, which also clears trust bit 8, so
                    // the trust box is unchecked to match. The port field then shows the new
                    // default, and setting that text runs the port watcher.
                    SecuritySettings.setDefaultPort(context, server, isChecked, protocol);
                    SecurityViewsHelper.updateTrustAllCertificates(view, isChecked, false);
                    SecurityViewsHelper.updatePortView(view, server.mPort);
                }
            });
        }
        PlatCheckBox trustAllCertificatesCheckBox = (PlatCheckBox) UiUtilities.getView(view, R.id.trust_all_certificates);
        if (trustAllCertificatesCheckBox != null) {
            trustAllCertificatesCheckBox.setOnPlatCheckedChangeListener(new OnPlatCheckedChangeListener() {
                public void onCheckedChanged(View checkboxView, boolean isChecked) {
                    if (isChecked) {
                        // Bit 8 marks trust-all-certificates; -9 equals ~8, so the else branch
                        // clears just that bit.
                        server.mFlags |= 8;
                    } else {
                        server.mFlags &= -9;
                    }
                }
            });
        }
        final EditText portView = (EditText) UiUtilities.getView(view, R.id.port);
        // Restricts the port field to digit input.
        portView.setKeyListener(DigitsKeyListener.getInstance());
        // The previous watcher is kept in the view's tag. Repeated calls, such as one per onStart,
        // replace it instead of adding another watcher that would keep writing to an older
        // HostAuth.
        Object oldWatcher = portView.getTag(R.id.port);
        if (oldWatcher instanceof TextWatcher) {
            portView.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        TextWatcher portWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each change is parsed into mPort, and the save button stays enabled only while
                // PortUtils accepts the value.
                server.mPort = PortUtils.getPort(portView.getText());
                if (saveButton != null) {
                    saveButton.setEnabled(PortUtils.isValid(server.mPort));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        portView.addTextChangedListener(portWatcher);
        portView.setTag(R.id.port, portWatcher);
    }
}
