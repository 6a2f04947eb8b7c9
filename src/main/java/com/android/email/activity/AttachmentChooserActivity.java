/*
 * Shows a dimmed, full-screen grid of attach or insert options supplied by IconGridAdapter and
 * reports the tapped position back to the calling activity. onCreate reads the isAttach and
 * isDrawingMode extras, builds the adapter, sizes the grid and sets the title. A tap sets
 * RESULT_OK with the position, a long press opens the item's app-info settings, and dismissing the
 * drawer or pausing finishes the activity. The static instance field points at the latest created
 * chooser while it lives.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.utils.PackageInfo;
import com.android.internal.widget.ResolverDrawerLayout;
import com.android.emailcommon.utility.Utility;

public class AttachmentChooserActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private IconGridAdapter mAdapter;
    private GridView mGridView;
    private int mLaunchedFromUid;
    private TextView mTitleTextView;
    /**
     * Points to the most recently created chooser. It is reassigned in every onCreate and
     * cleared when that chooser is destroyed.
     */
    public static AttachmentChooserActivity instance = null;
    /**
     * Static, so these flags are shared by all instances and overwritten from the extras in each
     * onCreate.
     */
    private static boolean isAttach = true;
    private static boolean isDrawingMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Window attributes are set to full screen, with extra private flags, before the
            // content view is inflated.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.privateFlags |= 2;
            lp.privateFlags |= 1;
            getWindow().setAttributes(lp);

        instance = this;

        // Dims whatever is behind the chooser to half strength.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        Intent intent = getIntent();
        // Both extras default to false when absent, so a caller that sends neither gets the insert
        // title.
        isAttach = Boolean.valueOf(intent.getBooleanExtra("isAttach", false));
        isDrawingMode = Boolean.valueOf(intent.getBooleanExtra("isDrawingMode", false));
        // The adapter is built before the layout so that its item count can decide how the grid is
        // set up.
        mAdapter = new IconGridAdapter(this, isAttach, isDrawingMode);
        setContentView(R.layout.resolver_list);

        mGridView = (GridView) findViewById(R.id.resolver_list);
        // Asking the parent not to intercept keeps the surrounding drawer from taking the grid's
        // touches. Returning false still lets the grid handle the event itself.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        int count = mAdapter.getCount();
        // A negative or isolated caller uid finishes the activity at once; the grid, listeners and
        // title are only set up otherwise.
        if(mLaunchedFromUid < 0 || UserHandle.isIsolated(mLaunchedFromUid)) {
            finish();
        }else{
          if(count > 0) {
              mGridView.setAdapter(mAdapter);
              mGridView.setOnItemClickListener(this);
              mGridView.setOnItemLongClickListener(this);
              // With fewer than three items the grid uses one column per item, for example two
              // items give two columns. Three or more keep the layout's column setting.
              if(count < 3) {
                  mGridView.setNumColumns(count);
              }
          } else {
              // An empty adapter hides the grid, but the title and dismiss handling are still set
              // up.
              mGridView.setVisibility(View.GONE);
          }
          mTitleTextView = (TextView)findViewById(R.id.title);
          if(isAttach) mTitleTextView.setText(getString(R.string.attach_action));
          else mTitleTextView.setText(getString(R.string.composer_insert_title));
          ResolverDrawerLayout rdl = (ResolverDrawerLayout)findViewById(R.id.contentPanel);
          if (rdl != null) {
              // A tap outside the drawer dismisses it (the platform's dismissed listener).
              rdl.setOnDismissedListener(new ResolverDrawerLayout.OnDismissedListener() {
                  @Override
                  public void onDismissed() {
                      finish();
                  }
              });
          }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
            finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so destroying an older chooser after a newer
        // onCreate keeps the newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the adapter position goes back, as the selected extra with RESULT_OK; the caller
        // maps it to an item.
        Intent intent = new Intent();
        intent.putExtra("selected", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        Object tag = parent.getAdapter().getItem(position);
        boolean openInBrowserOption = false;
        // Returning false leaves the long press unconsumed. A true result from showAppDetails
        // consumes it, so no click follows.
        if (tag != null && tag instanceof IconGridAdapter.AttachmentGridItem) {

            // On China models, no app details for a command 8 item whose package isn't installed.
            if (Utility.isMainlandChinaModel()) {
                if (((IconGridAdapter.AttachmentGridItem)tag).getCommand() == 8) {
                    String pkgName = ((IconGridAdapter.AttachmentGridItem)tag).getPkgName();
                    if(pkgName != null && !PackageInfo.isInstalledPkg(AttachmentChooserActivity.this, pkgName, null)){
                        return openInBrowserOption;
                    }
                }
            }

            openInBrowserOption = showAppDetails(((IconGridAdapter.AttachmentGridItem)tag).getPkgName());
        }

        return openInBrowserOption;
    }

    /**
     * Launch system settings and jump directly to the app info page for the user selected app.
     */
    private boolean showAppDetails(String pkgName) {
        if (pkgName == null)
            return false;
        // Opens the system app-info page for the package and keeps it out of the recents list.
        Intent in = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", pkgName, null));
        in.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(in);
        // Finishing without setResult hands RESULT_CANCELED back to the caller.
        finish();
        return true;
    }



}
