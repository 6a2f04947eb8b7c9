// Stand-in for the OPLUS Epona IPC SDK's Response (served by no registry): whether a call succeeded, with the bundle
// it answered.
package com.oplus.epona;

import android.os.Bundle;

public class Response {
    private final boolean successful;
    private final Bundle bundle;

    Response(boolean successful, Bundle bundle) {
        this.successful = successful;
        this.bundle = bundle;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
