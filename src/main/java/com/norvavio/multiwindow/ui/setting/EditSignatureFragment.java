/*
 * Edits an email signature in a rich-text editor. The initial text comes from the signature
 * argument, with newlines turned into <br>. Saving stores the editor's HTML and plain text in a
 * bundle under signature_bundle in the activity view model's saved state, then pops back. Adding
 * an image uses request code 80001 to pick and 80002 to process, and both results arrive through
 * HomeActivity's result listener, which this fragment registers on inflate and clears in
 * onDestroyView. The view model's picture LiveData then hands the URI to the editor.
 */
package com.norvavio.multiwindow.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.lifecycle.Observer;

import com.android.email.R;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.mail.compose.mailEditor.SignatureEditorManager;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.norvavio.multiwindow.ui.setting.viewmodel.EditSignatureViewModel;

import android.text.TextUtils;

import com.norvavio.multiwindow.utils.AttrUtils;

import com.norvavio.multiwindow.utils.KeyboardUtil;

import viewmodel.AppViewModel;

public class EditSignatureFragment extends BaseFragment implements HomeActivity.ActivityResultListener {
    private AppViewModel activityViewModel;
    private EditSignatureViewModel signatureViewModel;
    ScrollView scrollView;
    private String signature;

    /**
     * Line count recorded after the previous edit; 0 means nothing has been measured yet, so the
     * first change never scrolls.
     */
    private int lineCount = 0;

    MailEditor editor;
    private boolean signatureSaved;

    /**
     * Inserts each URI emitted by the picture LiveData into the editor, and skips it while the
     * editor is null.
     */
    private final Observer<Uri> editorObserver = new Observer<Uri>() {
        @Override
        public void onChanged(Uri uri) {
            updateImage(uri);
        }

        public void updateImage(Uri uri) {
            MailEditor current = EditSignatureFragment.this.editor;
            if (current != null) {
                current.insertImage(uri, -1);
            }
        }
    };

    private void initActionBar() {
        setTitle(R.string.preferences_signature_title);
        setEndIcon(AttrUtils.getAttrDrawable(thisActivity, R.attr.icDoneSelector), getString(R.string.ok));
        setTitleResizable();
    }

    private void saveSignature() {
        Bundle res = new Bundle();
        // Both the HTML and the plain-text forms are stored, so whoever reads signature_bundle can
        // use either one.
        res.putString("signature", editor.getHtml());
        res.putString("signature_text", editor.getText());
        activityViewModel.getSavedStateHandle().set("signature_bundle", res);
        // The result travels through activity-scoped saved state, where the previous screen can
        // read it after this one pops.
        popBackStack();
    }

    private void initEditor(View root) {
        scrollView = root.findViewById(R.id.signature_compose);
        editor = root.findViewById(R.id.edit);
        Bundle arguments = getArguments();
        // Without arguments, signature stays null and signatureSaved keeps its field default.
        if (arguments != null) {
            signature = arguments.getString("signature");
            signatureSaved = arguments.getBoolean("signature_saved", true);
        }
        if (!TextUtils.isEmpty(signature)) {
            // Example: "Best\nTeam" becomes "Best<br>Team", so the line break survives when the
            // text is loaded as HTML.
            signature = signature.replace("\n", "<br>");
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // scaledDensity is truncated to an int, so 2.75 becomes 2.
        MailEditor.setImageScaleSize((int) displayMetrics.scaledDensity);

        // Observed with the view lifecycle owner, so delivery stops when the view is destroyed.
        signatureViewModel.getPicLiveData().observe(getViewLifecycleOwner(), editorObserver);
        // Built only for its effects on the editor and the root view; toolbar clicks come back
        // through onPickImage.
        new SignatureEditorManager(editor, thisActivity,
                root.findViewById(R.id.signature_rootview),
                v -> onPickImage(v), () -> onEditorReady());
        editor.setHtml(signature);
        // Focus and the keyboard request are posted 50 ms later on the editor instead of running
        // during setup.
        editor.postDelayed(() -> focusEditor(), 50);
        editor.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The local count shadows the field. Each time the count grows past a nonzero
                // previous count, the view scrolls down by 70 times fontScale, rounded. Example:
                // at fontScale 1.15 it scrolls round(80.5) = 81 px. A falling count only updates
                // the stored value.
                int lineCount = EditSignatureFragment.this.editor.getEditText().getLineCount();
                if (lineCount > EditSignatureFragment.this.lineCount && EditSignatureFragment.this.lineCount != 0) {
                    float fontScale = EditSignatureFragment.this.getResources().getConfiguration().fontScale;
                    scrollView.scrollBy(0, Math.round(fontScale * 70.0F));
                }
                EditSignatureFragment.this.lineCount = lineCount;
            }
        });
    }

    private void onPickImage(View view) {
        // Only the picture button starts a pick, and other toolbar clicks are ignored; the
        // keyboard is hidden first.
        if (view.getId() == R.id.signature_toolsbar_media_picture) {
            KeyboardUtil.hideSoftInput(editor);
            // 80001 is the request code that onResult matches for the pick result.
            signatureViewModel.pickImage(getHomeActivity(), 80001);
        }
    }

    private static void onEditorReady() {

    }

    private void focusEditor() {
        MailEditor current = editor;
        if (current != null) {
            KeyboardUtil.showSoftInput(current);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent) {
        // A successful pick goes to processImage with request code 80002; a null intent is ignored.
        if (requestCode == 80001 && resultCode == Activity.RESULT_OK && intent != null) {
            boolean isMiuiGalleryInstalled = AttachmentManagerUtilities.isMiuiGalleryInstalled();
            this.signatureViewModel.processImage(getHomeActivity(), 80002, intent.getData(), isMiuiGalleryInstalled);
        } else if (requestCode == 80002 && resultCode == Activity.RESULT_OK) {
            this.signatureViewModel.compressImage();
        }
    }

    @Override
    public void endIconClick(View view) {
        // The keyboard is hidden before saving, because saving also pops this screen.
        KeyboardUtil.hideSoftInput(thisActivity);
        saveSignature();
    }

    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        setStartViewAccessibility();
    }

    @Override
    protected boolean isMainNav() {
        return true;
    }

    public HomeActivity getHomeActivity() {
        return (HomeActivity) requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.DefaultTheme_Fragment);
    }

    @Override
    public void onDestroyView() {
        // The editor is released before super.onDestroyView. Clearing the result listener stops
        // later results from reaching a fragment with no view. Resetting the picture LiveData
        // keeps a new view from receiving the last picked URI again.
        MailEditor current = editor;
        if (current != null) {
            current.release();
        }
        super.onDestroyView();
        getHomeActivity().setActivityResultListener(null);
        signatureViewModel.resetPicLiveData();
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.account_settings_signature_layout, container, false);
        activityViewModel = getActivityViewModel(AppViewModel.class);
        signatureViewModel = getFragmentViewModel(EditSignatureViewModel.class);
        // Registered before initEditor, so image results are routed here for as long as the view
        // exists.
        getHomeActivity().setActivityResultListener(this);
        initActionBar();
        initEditor(root);
        return root;
    }

    @Override
    public void startIconClick(View view) {
        KeyboardUtil.hideSoftInput(thisActivity);
        // Leaves without saving; the edited signature is discarded.
        popBackStack();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }
}
