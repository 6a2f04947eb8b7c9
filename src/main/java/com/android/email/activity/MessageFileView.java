/*
 * Shows an email message file that another app hands over through a VIEW intent, once the
 * external-storage write permission is held. onCreate records the screen size, then either loads
 * the file or asks for the permission, and both result callbacks retry loadFileFromIntent when the
 * permission is granted. Loading gives the URI to the fragment declared in the layout and attaches
 * a gesture listener. Orientation changes and landscape single taps share lastOrientation and
 * actionBarHidden to show or hide the action bar and switch the fragment's full-screen mode. Any
 * other intent gets an error dialog that closes the activity.
 */
package com.android.email.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.email.Email;
import com.android.email.EmailUseful;
import com.android.email.R;
import com.android.email.messageview.MessageFileViewFragment;
import com.android.email.utility.PermissionUtils;
import com.android.emailcommon.utility.UsageStatsManager;
import com.google.common.collect.ImmutableSet;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;

import java.util.Set;

public class MessageFileView extends EmailUseful.ParentNormalActivity {

    /**
     * Used both to request the permission and to recognise its result in
     * onRequestPermissionsResult and onActivityResult, so either path can re-run loading.
     */
    private static final int REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE = 101;

    private MessageFileViewFragment fragment;
    /**
     * Starts false and becomes true only after a landscape single tap hides the action bar; it is
     * passed to the fragment when the file loads.
     */
    private boolean actionBarHidden;
    /**
     * Orientation last acted on; onConfigurationChanged compares against it so that only real
     * rotations are handled, and the tap listener reads it to decide whether taps toggle full
     * screen.
     */
    int lastOrientation;

    /**
     * Types are compared exactly, so a null type or any other string fails the check.
     */
    private static final Set<String> EML_MIME_TYPES = ImmutableSet.of("message/rfc822", "application/eml");

    private void loadFileFromIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        final Uri uri = intent.getData();

        // All three conditions must hold, and a missing data URI alone is enough to show the error
        // dialog.
        if (Intent.ACTION_VIEW.equals(action) && isEmlMimeType(type) && uri != null) {
            setContentView(R.layout.message_file_view);
            // The fragment comes from the layout just inflated, so setContentView has to run
            // before this lookup.
            fragment = (MessageFileViewFragment) getFragmentManager().findFragmentById(R.id.message_file_view_fragment);
            // True only when the URI's authority equals the attachment provider's authority; a
            // file from any other provider gives false.
            isFromEmailContext = com.android.emailcommon.utility.AttachmentUtilities.AUTHORITY.equals(uri.getAuthority());
            fragment.setFileUri(uri);
            // Captured at load time so the first configuration change is compared against the
            // orientation the file was opened in.
            lastOrientation = getResources().getConfiguration().orientation;
            fragment.setGestureDetector(new GestureDetector(new MessageViewGestureListener()));
            // Applies the current hidden flag to the fragment, passing false as the second
            // argument where the tap handler passes true.
            fragment.setFullScreen(actionBarHidden, false);
        } else {
            Log.e("Email", String.format("Entered MessageFileView with wrong intent " + "parameter: action=%s, " +
                    "type=%s, uri=%s", action, type, uri));
            showTypeErrorDialog();
        }
    }

    public static boolean isEmlMimeType(String type) {
        return EML_MIME_TYPES.contains(type);
    }

    /**
     * Because the dialog cannot be cancelled, its OK button, which finishes the activity, is the
     * only way out.
     */
    private void showTypeErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.eml_file_view_type_error);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE:
                // Loads only if the permission is now held; otherwise the activity stays open with
                // no content.
                if (PermissionUtils.hasPermission(WRITE_EXTERNAL_STORAGE)) {
                    loadFileFromIntent();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A null fragment means no file was loaded, and an unchanged orientation means some other
        // configuration change, so both cases are skipped.
        if (fragment != null && lastOrientation != newConfig.orientation) {
            // Returning to portrait always leaves full screen, showing the bar and resetting the
            // system UI only if the bar was hidden.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                actionBarHidden = false;
                ActionBar actionBar = getSupportActionBar();
                if (!actionBar.isShowing()) {
                    fragment.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    actionBar.show();
                }
                fragment.setFullScreen(false, false);
            } else {
                // Landscape only records a usage event, and full screen waits for a single tap.
                UsageStatsManager.getInstance().submitUsageIfEnabled("detail_landscape",
                        String.valueOf(1));
            }
            lastOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These values are pixels, so the 980 threshold below is compared against the pixel width.
        int screenWidthDp = dm.widthPixels;
        int screenHeightDp = dm.heightPixels;
        Email.setScreenWidth(screenWidthDp);
        Email.setScreenHeight(screenHeightDp);
        Email.setSmallScreen(screenWidthDp < 980);
        ActivityHelper.setupActivity(this);

        // On a fresh start without the permission, loading waits for the permission callback;
        // after recreation, loading happens only if the permission is already held and no new
        // request is made.
        if (savedInstanceState == null) {
            if (!PermissionUtils.hasPermission(WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermission(this, WRITE_EXTERNAL_STORAGE,
                        REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE, getString(R.string.permission_msg_storage));
            } else {
                loadFileFromIntent();
            }
        } else if (PermissionUtils.hasPermission(WRITE_EXTERNAL_STORAGE)) {
            loadFileFromIntent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Even when printing is off, true is returned so the menu is still shown.
        if (Email.sPrintEnabled) {
            getMenuInflater().inflate(R.menu.message_file_view_fragment_option, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Has no effect before a file has loaded and the fragment exists.
            case R.id.print_html:
                if (fragment != null) {
                    fragment.refreshWebContent();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch(requestCode) {
            case REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE:
                // An empty result array, as from an interrupted request, counts as a denial and
                // closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFileFromIntent();
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Declared as an inner class so it can read and write the activity's orientation and
     * action-bar fields.
     */
    public class MessageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("detail_clickzoom", "details_mode");
            // Only reports usage, then falls back to the default handling.
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean consumedEvent = false;

            // In landscape a single tap toggles the action bar and full screen mode
            if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                consumedEvent = true;
                ActionBar actionBar = getSupportActionBar();
                // A bar that is showing is about to be hidden, so the flag becomes true; the bar
                // then hides over 250 ms and the view enters sticky immersive full screen, while a
                // second tap reverses both.
                actionBarHidden = actionBar.isShowing();
                if (actionBarHidden) {
                    actionBar.hide(250);
                    fragment.getView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    actionBar.show(250);
                    fragment.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                fragment.setFullScreen(actionBarHidden, true);
            }

            // In portrait the tap is not consumed and passes on to other handlers.
            return consumedEvent;
        }
    }


    /** Whether the file is an attachment of the program's own (its attachment provider's uri: account, attachment). */
    public boolean isFromEmailContext;

    /** The loaded message's actions can be offered: the options are asked again. */
    public void setEnableBottomActionBarButton() {
        // Makes the framework call onCreateOptionsMenu again.
        invalidateOptionsMenu();
    }
}
