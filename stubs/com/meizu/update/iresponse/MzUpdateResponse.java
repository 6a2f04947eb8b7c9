// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): what the update service is handed to
// report its results on; it passes them to the caller's binder.
package com.meizu.update.iresponse;

import android.os.Bundle;
import android.os.RemoteException;

public class MzUpdateResponse {

    private final IMzUpdateResponse mResponse;

    public MzUpdateResponse(IMzUpdateResponse response) {
        mResponse = response;
    }

    public void onDownloadResult(int resultCode, Bundle data) {
        try {
            mResponse.onDownloadResult(resultCode, data);
        } catch (RemoteException e) {
            // the caller is gone
        }
    }
}
