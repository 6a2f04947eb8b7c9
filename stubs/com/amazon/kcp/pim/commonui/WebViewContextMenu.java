// Stand-in for the Amazon device's WebViewContextMenu (served by no registry): the long-press menu of a message's
// web view. For a link, an e-mail address, a phone number or a place it offers to open what it names.
package com.amazon.kcp.pim.commonui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.android.email.R;

public class WebViewContextMenu implements View.OnCreateContextMenuListener {
    private final Activity mActivity;

    public WebViewContextMenu(Activity activity) {
        mActivity = activity;
    }

    /** The account the message is read in (the device's menu offered its actions; this one has none). */
    public void setAccountName(String accountName) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (!(v instanceof WebView)) {
            return;
        }
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        if (result == null || result.getExtra() == null) {
            return;
        }
        final Uri uri;
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                uri = Uri.parse(result.getExtra());
                break;
            case WebView.HitTestResult.EMAIL_TYPE:
                uri = Uri.parse(WebView.SCHEME_MAILTO + result.getExtra());
                break;
            case WebView.HitTestResult.PHONE_TYPE:
                uri = Uri.parse(WebView.SCHEME_TEL + result.getExtra());
                break;
            case WebView.HitTestResult.GEO_TYPE:
                uri = Uri.parse(WebView.SCHEME_GEO + Uri.encode(result.getExtra()));
                break;
            default:
                return;
        }
        menu.setHeaderTitle(result.getExtra());
        menu.add(R.string.open_action).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        });
    }
}
