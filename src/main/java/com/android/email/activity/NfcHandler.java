package com.android.email.activity;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pushes the address of the current real account over NFC; the address is refreshed only through
 * loadAccountAddress.
 */
public class NfcHandler implements NfcAdapter.CreateNdefMessageCallback {
    final UIController controller;
    final Activity activity;
    String mailAddress;

    public NfcHandler(UIController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    /**
     * With no real account the address is cleared, so nothing is pushed. A failed lookup leaves
     * the address as it was.
     */
    public void loadAccountAddress() {
        if (controller.hasRealAccount()) {
            final long accountId = controller.getAccountIdIfReal();
            final Account account = Account.restoreAccountWithId(activity, accountId);
            if (account == null) {
                // Account not found; keep the previous address.
                return;
            }
            mailAddress = account.mEmailAddress;
        } else {
            mailAddress = null;
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // The field is read once so that the null check and the build use the same value even if
        // loadAccountAddress changes it in between.
        final String address = mailAddress;
        if (address != null) {
            return buildUriMessage(address);
        }
        return null;
    }

    /**
     * Returns null for an empty or unencodable address; a null message means nothing is pushed.
     * The encoded bytes are used as given.
     */
    private static NdefMessage buildUriMessage(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        byte[] uriField;
        try {
            uriField = URLEncoder.encode(uri, "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] payload = new byte[uriField.length + 1];
        // prefix
        payload[0] = 0x06;   // mailto:
        System.arraycopy(uriField, 0, payload, 1, uriField.length);
        // The record has an empty id array; only the type and payload carry data.
        NdefRecord rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0],
                payload);
        return new NdefMessage(new NdefRecord[]{rec});
    }

    /**
     * Creates a new NfcHandler to handle nfc pushes.
     *
     * @param controller the controller
     * @param activity the current activity
     * @return NfcHandler instance if available on this device, or null if Nfc is unavailable.
     */
    public static NfcHandler create(UIController controller, Activity activity) {
        // Without an adapter no handler is created or registered, so callers must handle a null
        // result.
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            return null;
        }
        final NfcHandler nfcHandler = new NfcHandler(controller, activity);
        nfcAdapter.setNdefPushMessageCallback(nfcHandler, activity);
        return nfcHandler;
    }

    /**
     * The reading screen's form: pushes the address of the given account, which onAccountChanged follows; null when
     * the device has no NFC.
     */
    public static NfcHandler register(Activity activity, long accountId) {
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            return null;
        }
        final NfcHandler nfcHandler = new NfcHandler(null, activity);
        nfcHandler.onAccountChanged(accountId);
        nfcAdapter.setNdefPushMessageCallback(nfcHandler, activity);
        return nfcHandler;
    }

    /** The shown account changed: its address is pushed (none when it is not found). */
    public void onAccountChanged(long accountId) {
        final Account account = Account.restoreAccountWithId(activity, accountId);
        mailAddress = account == null ? null : account.mEmailAddress;
    }
}
