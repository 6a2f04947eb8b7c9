/*
 * Radio-button preference row that shows a certificate's alias and CA text in its own layout, plus
 * a check icon that is visible only while the preference is checked.
 */
package com.velberia.smime.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.android.email.R;

import miuix.preference.RadioButtonPreference;

public class CertificatePreference extends RadioButtonPreference {
    /**
     * Both stay null until setCertInfo is called; a null value leaves the layout's own text in its
     * view.
     */
    private String certAlias = null;
    private String certCa = null;
    private TextView aliasView;
    private TextView caView;
    private ImageView checkView;

    public CertificatePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.certificate_preference);
    }

    /**
     * Only stores the values; they reach the views the next time onBindViewHolder runs.
     */
    public void setCertInfo(String certAlias, String certCa) {
        this.certAlias = certAlias;
        this.certCa = certCa;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        aliasView = (TextView) holder.findViewById(R.id.preference_cert_alias);
        if (certAlias != null) {
            aliasView.setText(certAlias);
        }
        caView = (TextView) holder.findViewById(R.id.preference_cert_ca);
        if (certCa != null) {
            caView.setText(certCa);
        }
        checkView = (ImageView) holder.findViewById(R.id.preference_cert_check);
        // Checked shows the icon, and unchecked hides it with GONE so it takes up no space.
        if(isChecked()) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void U() {
        //do nothing
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }
}
