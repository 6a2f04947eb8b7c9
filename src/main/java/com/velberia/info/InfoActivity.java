/*
 * Shows a web page in a detail fragment, taken from the launching Intent's "web_url" extra or,
 * failing that, from the first entry of the stored top list. onCreate sets up the custom action
 * bar, reads the extra and builds the layout. It then queues a load-top event with InfoDataSync
 * and names this activity as its callback. The handler calls onSyncFinish on the InfoDataSync
 * worker thread, whether or not the request succeeded, and that call triggers the page load.
 */
package com.velberia.info;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.info.data.InfoDataSync;
import com.velberia.info.data.InfoEvent;
import com.velberia.info.data.InfoSyncCallback;
import com.velberia.info.model.InfoTop;
import com.velberia.info.utils.InfoUtils;
import com.velberia.info.view.InfoActionBarController;
import com.velberia.info.view.InformationDetailFragment;
import com.android.email.providers.Account;

import java.util.ArrayList;
import java.util.List;

import miui.app.Activity;

public class InfoActivity extends Activity implements InfoSyncCallback {
    public static final String WEB_URL = "web_url";
    /** 标题栏 */
    private InfoActionBarController mInfoActionBarController = new InfoActionBarController();

    private List<InfoTop> mTopInfos = new ArrayList<InfoTop>();
    public Account mAccount;
    private String mWebUrl;// Intent来的url

    public InfoActionBarController getInfoActionBarController() {
        return mInfoActionBarController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActionBar can return null, so the custom bar layout is set only when a bar exists.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setCustomView(R.layout.info_actionbar);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        Intent intent = this.getIntent();
        // Null when the extra is absent, which makes loadUrl fall back to the top list.
        mWebUrl = intent.getStringExtra(WEB_URL);
        initView();
        // The page is loaded only from onSyncFinish, so even an Intent URL waits until the
        // top-list request has ended.
        syncTop(this);
    }

    private void initView() {
        setContentView(R.layout.info_activity_layout);

        mInfoActionBarController.initCustomView(this, getActionBar().getCustomView());
        mInfoActionBarController.setActivity(this);

    }

    /**
     * An Intent URL takes precedence. Otherwise the first top entry's URL is used. If neither is
     * non-empty, nothing is loaded and the container stays empty.
     */
    private void loadUrl() {
        if (!TextUtils.isEmpty(mWebUrl)) {
            loadUrl(mWebUrl);
        } else {
            mTopInfos = InfoUtils.getTopList(this);
            if (mTopInfos != null && !mTopInfos.isEmpty() && mTopInfos.get(0) != null) {
                String url = mTopInfos.get(0).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
            }
        }
    }

    private void loadUrl(String url) {
        Fragment fragment = new com.velberia.info.view.InformationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        // Each call replaces whatever fragment is in the container. commitAllowingStateLoss lets
        // the commit go through without throwing if the callback arrives after the activity's
        // state has been saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.info_fragment_container, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish here on its own; the action bar
        // controller decides what Back does.
        mInfoActionBarController.onBackPressed();
    }

    public void syncTop(Context context) {
        InfoDataSync data = InfoDataSync.getInstance(context);
        InfoEvent topEvent = new InfoEvent(InfoEvent.TYPE_INFO_LOAD_TOP, null, this);
        data.put2TimelyEventQueue(topEvent);
    }

    @Override
    public void onSyncFinish(InfoEvent event) {
        // The callback can arrive after the user has left, and a fragment transaction on a
        // finishing or destroyed activity would fail.
        if (!isFinishing() && !isDestroyed()) {
            loadUrl();
        }
    }
}
