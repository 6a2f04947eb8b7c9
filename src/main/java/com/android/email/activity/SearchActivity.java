/*
 * Routes search intents into MessageListXL and finishes itself without a screen of its own. For a
 * VIEW intent, the data URI's last segment is parsed as a message id; an existing message opens
 * through a restart-app intent marked FROM_SEARCH, while a missing one shows a toast. A SEARCH
 * intent forwards the query text in a fresh task.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Log;
import com.android.emailcommon.utility.Utility;

public class SearchActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent queryIntent=this.getIntent();
        if (android.content.Intent.ACTION_VIEW.equals(queryIntent.getAction())) {
            Log.i("Search_activity", "Action View");
            Welcome.needFull = true;
            Uri uri =getIntent().getData();
            // The last segment must be numeric: a URI ending in "/42" gives id 42, and a
            // non-numeric segment makes parseLong throw NumberFormatException.
            String data=uri.getLastPathSegment();
            EmailContent.Message msg=EmailContent.Message.restoreMessageWithId(this, Long.parseLong(data));
            
            if (msg==null) {
                EmailUtility.showToast(this, R.string.not_found, Toast.LENGTH_LONG);
                finish();
            } else {
                Intent i = com.android.emailcommon.utility.IntentUtilities.createRestartAppIntent(this, MessageListXL.class);
                i.putExtra("MESSAGE_ID",Long.parseLong(data));
                i.putExtra("FROM_SEARCH",true);
                startActivity(i);
                finish();
            }
        } else if (Intent.ACTION_SEARCH.equals(queryIntent.getAction())) {
            Log.i("Search_activity", "Action search");
            Intent intent = new Intent(SearchActivity.this,
                    MessageListXL.class);
            String query = (String) queryIntent.getExtra(SearchManager.QUERY);
            intent.setAction(Intent.ACTION_MAIN);
            // Combined with NEW_TASK, this clears any existing task so the list starts fresh with
            // the query.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SearchManager.QUERY, query);
            intent.putExtra("FROM_SEARCH",true);
            startActivity(intent);
            // Actions other than VIEW and SEARCH reach no finish call, so the activity stays open.
            finish();
        }
    }
}
