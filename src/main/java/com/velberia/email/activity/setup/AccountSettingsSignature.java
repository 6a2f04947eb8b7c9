/*
 * Edits an account signature as HTML in a rich editor and hands it back to the caller. The
 * signature arrives as an intent extra and is loaded into the editor in initViews; on done it is
 * written back into the same intent, which becomes the activity result. Adding a picture runs as a
 * chain of activity results: a gallery pick leads to a system crop that writes into PICTURE_FILE,
 * which a background thread then shrinks before the editor inserts it on the UI thread. A text
 * watcher scrolls the view down each time the line count grows.
 */
package com.velberia.email.activity.setup;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.callback.ActionBarCallback;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.velberia.email.widget.text.maileditor.image.ImageUtils;
import com.velberia.mail.compose.mailEditor.SignatureEditorManager;
import com.velberia.log.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import miui.app.Activity;

public class AccountSettingsSignature extends Activity implements View.OnClickListener, ActionBarCallback {
    public static final String EXTRA_SIGNATURE_NAME = "signature";
    public static final int SIGNATURE_REQUEST_CODE = 0x0065;
    public static final String SIGNATURE_SAVED = "signature_saved";
    private MailEditor mEditText;
    private String nature;
    private Button done;
    private ScrollView mScrollView;
    /**
     * Line count after the last edit; it stays 0 until the first change, so that first change
     * never scrolls.
     */
    private int mBodyLineCount = 0;
    private ActionBar mActionBar;
    private View mActionBarView;

    /**
     * Target of the current crop, set in cropPic and read again when the crop result arrives.
     */
    private File PICTURE_FILE;

    private static final int PHOTO_REQUEST_GALLERY = 1;// photo
    private static final int PHOTO_REQUEST_CUT = 2;// cut

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_settings_signature_layout);
        initActionBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initActionBar() {
        // Everything below needs an action bar; without one, the back and done buttons are never
        // wired and done stays null.
        mActionBar = getActionBar();
        if (mActionBar != null) {

            mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_view_4_signature,
                    null);
            mActionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            mActionBar.setDisplayShowCustomEnabled(true);

            TextView titleTv = (TextView) findViewById(R.id.legacy_title);
            titleTv.setText(getString(R.string.edit_signature));

            View back = mActionBarView.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);

            done = (Button) findViewById(R.id.done);
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(this);
            done.setEnabled(true);
        }
    }

    private void initViews() {
        mScrollView = (ScrollView) findViewById(R.id.signature_compose);
        nature = getIntent().getStringExtra(EXTRA_SIGNATURE_NAME);
        mEditText = (MailEditor) findViewById(R.id.edit);

        // Plain-text signatures keep their line breaks by turning each newline into <br>; content
        // already in a div block is left as is.
        if (!SpannedHtmlParser.isDivBlock(nature)) {
            nature = nature.replace("\n", "<br>");
        }
        // A missing extra counts as saved. An unsaved signature is first parsed from a spanned
        // string into HTML, while a saved one is loaded directly unless it is empty.
        boolean sigfSaved = getIntent().getBooleanExtra(SIGNATURE_SAVED, true);
        if (!sigfSaved) {
            mEditText.setHtml(SpannedHtmlParser.toHtml(
                    new SpannedString(nature)));
            // The MailEditer may have changed the content, so assign
            // 'signature' to the changed MailEditor's content.
            nature = mEditText.getHtml();
        } else if (!TextUtils.isEmpty(nature)) {
            mEditText.setHtml(nature);
        }
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Editor images are scaled by the display's scaled density cut to an int, so a density of
        // 2.75 becomes 2.
        MailEditor.setImageScaleSize((int)metric.scaledDensity);

        //set some operations on MailEdit.
         new SignatureEditorManager(mEditText,this, findViewById(R.id.signature_rootview), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the toolbar's picture button is acted on here, and it starts the gallery
                // pick.
                switch (view.getId()){
                    case R.id.signature_toolsbar_media_picture:
                        selectPic();
                        break;

                }
            }
        }, new SignatureEditorManager.PanelClickCommonCallBack() {
            @Override
            public void onPanelClick() {

            }
        });


        //pop up keyboard
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms after setup from the editor's message queue and asks the input method
                // to show the keyboard for the editor.
                InputMethodManager inputManager = (InputMethodManager)
                        mEditText.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 50);
        mEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int currentCountLine = mEditText.getEditText().getLineCount();
                // Scrolls only when lines were added after at least one earlier change. With a
                // font scale of 1.3, each growth scrolls round(91.0) = 91 pixels, however many
                // lines were added.
                if (currentCountLine > mBodyLineCount && mBodyLineCount != 0) {
                    float scale = getResources().getConfiguration().fontScale;
                    int scrollY = Math.round(70 * scale);
                    mScrollView.scrollBy(0, scrollY);
                }
                mBodyLineCount = currentCountLine;
            }
        });

    }

    public void selectPic() {
        Intent intent;
        intent = new Intent(Intent.ACTION_PICK);

        // Any image type may be picked; the choice comes back to onActivityResult under
        // PHOTO_REQUEST_GALLERY.
        intent.setType("image/*");
        // Gallery
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    private void compressImageFromFile(String srcPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into newOpts without building pixels; the flag
        // is then cleared so that the second decode returns a bitmap.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;

        float image_maxh = this.getResources().getDimension(R.dimen.accountsignature_height);

        int srcHeight = newOpts.outHeight;
        int be = 1;//be= 1 didn't scale
        // The sample size is the height ratio rounded up, so a 1000-pixel crop against a 300-pixel
        // limit gives ceil(3.33) = 4. A crop no taller than the limit keeps be at 1, and the file
        // is left untouched.
        int ratioH = (int) Math.ceil(srcHeight / image_maxh);//compute rate
        if (ratioH > 1)
            be = ratioH;

        if (be != 1) {
            newOpts.inSampleSize = be;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            if (bitmap == null) {
                LogUtils.e(LogUtils.TAG, "decode bitmap failed: " + srcPath);
                return;
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            FileOutputStream fos = null;
            try {

                // 100 means did not compress
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                // If the full-quality JPEG is over 1 MiB, quality becomes the share of 1 MiB it
                // fills. A 2,097,152-byte result gives 104857600 / 2097152 = 50, and the image is
                // encoded again at that quality.
                if (os.toByteArray().length / 1024 > 1024) {
                    int options = 1024 * 1024 * 100 / os.toByteArray().length;
                    os.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
                }
                // Overwrites the cropped file in place, so the path inserted later points to the
                // smaller image.
                fos = new FileOutputStream(srcPath);
                fos.write(os.toByteArray());
                fos.flush();

            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(LogUtils.TAG, "compress bitmap failed, err msg : ", e);
            } finally {
                try {

                    if (fos != null)
                        fos.close();
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(LogUtils.TAG, "close FileOutputStream failed, err msg : ", e);
                }
                // The bitmap is recycled whether or not the write succeeded, since only its
                // encoded bytes are kept.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

    }

    // After the choose a good image, crop it.
    private void cropPic(Uri uri) {
        // The crop output goes to a new file in the app's storage directory, named by the current
        // time in milliseconds followed by signature.jpg.
        PICTURE_FILE = new File(
                AttachmentManagerUtilities.getMappedAppStorageDirectory(this) + "/"
                        + System.currentTimeMillis()
                        + "signature.jpg");

        // Start the system crop program.
        Intent intent = new Intent("com.android.camera.action.CROP");

        // A URI whose authority contains the photos app's authority is resolved to a real file
        // path and passed as a file URI; any other URI goes to the crop activity as given.
        if (uri.getAuthority() != null
                && uri.getAuthority().toLowerCase().contains("com.google.android.apps.photos")) {
            String path = ImageUtils.getRealPathFromURI(this, uri);
            File pictureFile = new File(path);
            intent.setDataAndType(Uri.fromFile(pictureFile), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }

        intent.putExtra("crop", "true");

        // The crop activity writes its result into PICTURE_FILE instead of returning data, which
        // is why the crop result checks only that field.
        intent.putExtra("output", Uri.fromFile(PICTURE_FILE));

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored at both steps.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null)
                    cropPic(data.getData());
            } else if (requestCode == PHOTO_REQUEST_CUT) {
                if (PICTURE_FILE != null) {

                    // Compression runs off the UI thread; the insertion is posted to the editor's
                    // thread only after the file has been rewritten.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            compressImageFromFile(PICTURE_FILE.getAbsolutePath());
                            if (mEditText != null) {
                                mEditText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        KingsoftAgent.onEventHappened("WPSMAIL_AS45");
                                        mEditText.insertImage(Uri.fromFile(PICTURE_FILE), -1);
                                    }
                                });
                            }
                        }
                    }, "AccountSettingsSignature compressImage"
                    ).start();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            // Done stores the edited HTML as the result before finishing; back finishes without
            // setting a result.
            case R.id.done:
                KingsoftAgent.onEventHappened("WPSMAIL_AS04");
                done();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes without calling done, so no edited signature is returned; the key
        // is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void done() {
        // The edited HTML replaces the signature extra in the launching intent, and that intent is
        // returned as the result data.
        getIntent().putExtra(EXTRA_SIGNATURE_NAME, mEditText.getHtml());
        setResult(RESULT_OK, getIntent());
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onBackBtnClick() {
        // The bar callbacks follow the same paths as the buttons: back finishes without a result,
        // and done saves first.
        KingsoftAgent.onEventHappened("WPSMAIL_AS03");
        finish();

    }

    @Override
    public void onDoneClick() {
        KingsoftAgent.onEventHappened("WPSMAIL_AS04");
        done();
        finish();
    }

    @Override
    public void onSubTitleClick() {

    }

    @Override
    public void setTitle(TextView titleView) {
        titleView.setText(getString(R.string.edit_signature));

    }

    @Override
    public void hock() {

    }

    @Override
    public void setDoneBtn(View view) {

    }

}
