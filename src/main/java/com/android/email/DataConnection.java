/*
 * Shows a network-error popup that belongs to another package each time this activity comes to the
 * foreground, using the error code stored in DataConnectionUtil. It closes itself at once when
 * that code is -1.
 */
package com.android.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DataConnection extends Activity {
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onResume() {
        super.onResume();  
        // Returning right after finish() keeps the popup from being launched when the state is -1.
        if( DataConnectionUtil.sDataConnectionState == -1 ) { finish(); return; }
        ShowDataConnectionPopup( this, DataConnectionUtil.sDataConnectionState );
    }
 
    public static void ShowDataConnectionPopup(Activity fromActivity, int errorType) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.popupuireceiver", "com.sec.android.app.popupuireceiver.popupNetworkError");
        intent.putExtra("network_err_type", errorType);
        // The extra is true only if IsNoSignal() reports true at the moment the intent is built.
        if ( DataConnectionUtil.IsNoSignal() ){ 
        	intent.putExtra("mobile_data_only", true);
        } else {
        	intent.putExtra("mobile_data_only", false);
        }
        fromActivity.startActivity(intent);
    }
}
