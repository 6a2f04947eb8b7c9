package com.android.email.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * The client-certificate row of the Exchange settings page: it shows the KeyChain alias of the
 * certificate that the account signs in with (or that it uses none) and, when tapped, asks its host
 * to let the user pick one. The alias view is the child {@code certificate_alias}.
 */
public class CertificateSelector extends LinearLayout implements View.OnClickListener {

    /** The page that holds the row; it starts the certificate request. */
    public interface HostCallback {
        /** Invoked when the user asks for a certificate. */
        void onRetry();
    }

    private HostCallback hostCallback;

    private String certificate;

    private TextView aliasView;

    public CertificateSelector(Context context) {
        super(context);
    }

    public CertificateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CertificateSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        aliasView = findViewById(R.id.certificate_alias);
        setOnClickListener(this);
        setCertificate(certificate);
    }

    public void setHostCallback(HostCallback callback) {
        hostCallback = callback;
    }

    /** Sets the alias of the chosen certificate; null or empty shows that none is used. */
    public void setCertificate(String alias) {
        certificate = alias;
        if (aliasView != null) {
            aliasView.setText(TextUtils.isEmpty(alias)
                    ? getContext().getString(R.string.account_setup_exchange_no_certificate) : alias);
        }
    }

    public String getCertificate() {
        return certificate;
    }

    @Override
    public void onClick(View view) {
        if (hostCallback != null) {
            hostCallback.onRetry();
        }
    }
}
