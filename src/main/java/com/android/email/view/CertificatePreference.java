package com.android.email.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.android.email.R;

/**
 * The {@code CertificatePreference} class allows a certificate alias to be set
 * and removed.
 */
public class CertificatePreference extends DialogPreference {

    private String certificate;

    private HostCallback hostCallback;

    public interface HostCallback {
        /**
         * Invoked when the client requests a certificate.
         */
        public void onCertificateRequested();
    }

    public CertificatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CertificatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the certificate alias.
     * @see #setCertificate(String)
     * @return The certificate alias.
     */
    public String getCertificate() {
        return certificate;
    }

    /**
     * Returns {@code true} if a certificate alias is set, i.e. a client wants to
     * authenticate using a certificate.
     * @return Whether a certificate has been selected.
     */
    public boolean hasCertificate() {
        return certificate != null;
    }

    /**
     * Set the certificate alias to be selected.
     * @param certificate The alias identifying the certificate.
     */
    public void setCertificate(String certificate) {
        Resources res = getContext().getResources();
        this.certificate = certificate;
        setSummary(certificate == null ?
                res.getString(R.string.account_setup_exchange_no_certificate)
                : certificate);
    }

    public void setHostCallback(HostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setCertificate(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCertificate(ss.certificate);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        String certificate = getCertificate();

        return new SavedState(state, certificate);
    }

    /**
     * Called when this Preference has been clicked.
     */
    @Override
    public void onClick() {
        if (null != hostCallback) {
            if (hasCertificate()) {
                setDialogTitle(R.string.account_setup_exchange_remove_certificate);
                showDialog(null);
            } else {
                hostCallback.onCertificateRequested();
            }
        }
    }

    public static class SavedState extends Preference.BaseSavedState {

        final String certificate;

        SavedState(Parcelable state, String certificate) {
            super(state);
            this.certificate = certificate;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(certificate);
        }

        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        private SavedState(Parcel in) {
            super(in);
            certificate = in.readString();
        }
    }
}
