/*
 * Shows a help page in a WebView and swaps it for a tappable empty view whenever a connectivity
 * broadcast reports no connected network. onCreate sets up the WebView, chooses one of two help
 * URLs from a stored boolean preference, and installs clients that keep a loading view visible
 * from page start until progress reaches 100. It then registers the connectivity receiver, and
 * onDestroy unregisters it and tears down the WebView. A script-callable bridge lets the page open
 * the mail authentication screen.
 */
package com.android.email.activity.setup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.email.EmailUseful;
import com.android.email.R;
import com.meizu.common.widget.EmptyView;

public class HelpActivity extends EmailUseful.ParentNormalActivity {


    private ConnectionChangeReceiver connectionChangeReceiver;
    private EmptyView emptyToastView;
    private WebView webView;
    private View loadingView;
    private ViewGroup scrollView;
    /**
     * Inner rather than static so it can reach the activity's views. It acts only when both views
     * exist, and on each broadcast it sets visibility from the network state at that moment.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ( null!=emptyToastView&&null!=webView) {
                if (!isNetworkConnected(context)) {
                    webView.setVisibility(View.GONE);
                    emptyToastView.setVisibility(View.VISIBLE);
                } else {
                    emptyToastView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Returns true only when the connectivity service exists and its active network is in the
     * CONNECTED state. A missing service, no active network, or a CONNECTING state all give false.
     * The context argument is unused; the application context is queried instead.
     */
    private boolean isNetworkConnected (Context context){
           ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean connected = false;
                         if (manager != null) {
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                             if (activeNetwork != null
                                        && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                             connected = true;
                            }
                     }
                   return connected;
     }

    private void registerConnectionReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
         connectionChangeReceiver = new ConnectionChangeReceiver();
        // From API 33 the overload that takes an export flag is used; older levels use the
        // two-argument form.
        if(Build.VERSION.SDK_INT >= 33) {
            registerReceiver(connectionChangeReceiver, intentFilter, RECEIVER_EXPORTED);
        }else {
            registerReceiver(connectionChangeReceiver, intentFilter);
        }
    }

    /**
     * Paired with registerConnectionReceiver in onCreate, so the receiver stays registered for the
     * whole activity lifetime.
     */
    private void unregisterConnectionReceiver(){
        unregisterReceiver(connectionChangeReceiver);
    }
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_content);
        webView = (WebView) findViewById(R.id.help_webview);
        scrollView = (ViewGroup) findViewById(R.id.scroll_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        // Exposes the bridge to page script under the name demo, so the page can call
        // demo.clickOnAndroid().
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
        // From API 33 the WebView may darken the page for a dark theme, and the transparent
        // background lets the activity background show through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.getSettings().setAlgorithmicDarkeningAllowed(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        SharedPreferences mSharedPreferences = getSharedPreferences("com.android.email_preferences", MODE_PRIVATE);
        // A stored true switches to the alternate help page; when the key is absent the default
        // false keeps the first URL.
        boolean isQqMailQ =mSharedPreferences.getBoolean("qq_remote_switch",false);
        String url ="https://files.example/email_help.html";
        if(isQqMailQ)
            url ="https://files.example/email_help_02.html";
        webView.loadUrl(url);
        loadingView = findViewById(R.id.loading);
        emptyToastView=(EmptyView)findViewById(R.id.emptyToast);
        if (null!=emptyToastView){
            // Tapping the empty view opens the system Settings screen so the user can turn on a
            // network.
            emptyToastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
        }


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int progress) {
                // The loading view is hidden only at exactly 100; onPageStarted below shows it
                // again for every new navigation.
                if (progress == 100) {
                    loadingView.setVisibility(View.GONE);
                }
                super.onProgressChanged(webview, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        registerConnectionReceiver();
    }


    /**
     * Its one method runs when page script calls it and launches the authentication screen from
     * this activity. Calls made through JavascriptInterface arrive on a WebView thread, not the
     * main thread.
     */
    final class DemoJavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroid() {
            QQMailAuthenticationActivity.launch(HelpActivity.this);
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver first, then empties the scroll container so the WebView is
        // detached before destroy() is called.
        super.onDestroy();
        unregisterConnectionReceiver();
        scrollView.removeAllViews();
        webView.destroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up button simply closes this screen.
            case  android.R.id.home:
                finish();
                return  true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

}
