/*
 * Shows a drawing board for a new signature and saves what is drawn for the account given in the
 * arguments. The layout and controls depend on isPad(): tablets use a custom action bar with text
 * cancel and done controls plus a clean view from the board layout, while phones hide the action
 * bar's custom view, go full screen and use image buttons. The board's path listener turns the
 * clean and done controls on only while strokes exist. Done passes the bitmap to the shared
 * PdfViewModel, and the page closes when the view model posts a save result. onViewCreated must
 * wire the action bar before the board, because on phones the listener updates buttons that
 * initActionBar looks up.
 */
package com.velberia.email.pdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import miuix.appcompat.app.ActionBar;

import com.android.email.R;
import com.velberia.mail.ui.WhiteBoardView;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.velberia.utils.DoubleClickUtils;

public class PDFSignatureCreateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "intentAccountKey" argument in onCreate and stays 0 when there are no
     * arguments; it is sent along with every save.
     */
    private long accountKey;
    private PdfViewModel viewModel;
    View rootView;
    /**
     * Tablet-only views; they stay null on phones, so only the isPad() branches may touch them.
     */
    TextView doneView;
    TextView cleanView;
    TextView cancelView;

    /**
     * Phone-only buttons; they stay null on tablets.
     */
    ImageView cleanButton;
    ImageView ackButton;

    WhiteBoardView whiteBoard;

    /** The page that draws a new signature for the account, as the create screen shows it. */
    public static PDFSignatureCreateFragment newInstance(long accountKey) {
        PDFSignatureCreateFragment fragment = new PDFSignatureCreateFragment();
        Bundle args = new Bundle();
        args.putLong("intentAccountKey", accountKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the tablet action bar with cancel and done, both routed to onClick. Done starts
     * disabled because the board starts empty.
     */
    private void initPadActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(actionBar);
            View custom = LayoutInflater.from(getThemedContext())
                    .inflate(R.layout.pdf_signature_create_actionbar, null);
            cancelView = custom.findViewById(R.id.ic_cancel);
            doneView = custom.findViewById(R.id.ic_done);
            cancelView.setOnClickListener(this);
            doneView.setOnClickListener(this);
            doneView.setEnabled(false);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            actionBar.setCustomView(custom, params);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(getContext().getDrawable(R.color.signature_bottom_bar_bg));
        }
    }

    private void initWhiteBoard() {
        whiteBoard = rootView.findViewById(R.id.whiteBoardView);
        if (isPad()) {
            cleanView = findViewById(R.id.ic_clean);
            cleanView.setOnClickListener(this);
        }
        // The callback reports whether the board holds any path, so each stroke or clear
        // re-evaluates both controls.
        whiteBoard.setOnPathChangeListener((isEmpty) -> updateButtonsEnabled(isEmpty));
    }

    private void initActionBar() {
        if (isPad()) {
            initPadActionBar();
        } else {
            // Hides the custom action bar view and goes full screen; the cancel, clean and ack
            // buttons from the phone layout take over its role.
            View custom = getActionBar().getCustomView();
            custom.setVisibility(View.GONE);
            ActionBarUtils.setupFullScreenWindow(getWindow());
            View cancelButton = findViewById(R.id.sign_cancel);
            cleanButton = findViewById(R.id.sign_clean);
            ackButton = findViewById(R.id.sign_ack);
            // Ack and clean start disabled to match the empty board until the first stroke
            // arrives.
            ackButton.setEnabled(false);
            cancelButton.setOnClickListener(this);
            cleanButton.setOnClickListener(this);
            ackButton.setOnClickListener(this);
            cleanButton.setEnabled(false);
        }
    }

    /**
     * Enables both controls only when the board has content. On phones the icons are swapped as
     * well, so a disabled button also looks disabled.
     */
    private void updateButtonsEnabled(boolean isEmpty) {
        if (isPad()) {
            cleanView.setEnabled(!isEmpty);
            doneView.setEnabled(!isEmpty);
        } else {
            cleanButton.setEnabled(!isEmpty);
            ackButton.setEnabled(!isEmpty);
            if (isEmpty) {
                cleanButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_clean_disable));
                ackButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_done_disable));
            } else {
                cleanButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_clean));
                ackButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_done));
            }
        }
    }

    /**
     * The success flag is ignored, so the page closes after any save result.
     */
    private void onSaveFinished(Boolean isSuccess) {
        onBackPressed();
    }

    private void saveSignature() {
        Bitmap source = whiteBoard.getSignatureBitmap();
        if (isPad()) {
            viewModel.saveSignature(source, accountKey);
        } else {
            // On phones the signature is rotated by -90 degrees around its centre before saving
            Matrix matrix = new Matrix();
            // The rotation turns the bitmap's bounds, so createBitmap returns a new bitmap with
            // width and height swapped; for example, an 800x400 drawing is saved as 400x800.
            // Passing true filters the rotated pixels.
            matrix.setRotate(-90, source.getWidth() / 2f, source.getHeight() / 2f);
            Bitmap imgTemp = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(),
                    matrix, true);
            viewModel.saveSignature(imgTemp, accountKey);
        }
    }

    @Override
    protected boolean isMainNav() {
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The phone (sign_*) and tablet (ic_*) ids share cases, so a single handler serves both
        // layouts.
        switch (v.getId()) {
            case R.id.sign_cancel:
            case R.id.ic_cancel:
                onBackPressed();
                break;
            case R.id.sign_clean:
            case R.id.ic_clean:
                whiteBoard.requestClear();
                break;
            case R.id.sign_ack:
            case R.id.ic_done:
                // Drops rapid repeat taps, so one tap cannot queue two saves of the same drawing.
                if (DoubleClickUtils.isFastClick()) {
                    return;
                }
                saveSignature();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set in onCreate, before onInflateView2 inflates the view.
        setThemeRes(R.style.FullScreenTheme);
        if (getArguments() != null) {
            accountKey = getArguments().getLong("intentAccountKey");
        }
        viewModel = getFragmentViewModel(PdfViewModel.class);
        // The observer is tied to the fragment's lifecycle, so a save result closes the page only
        // while the fragment is alive.
        viewModel.getSaveResult().observe(this, (isSuccess) -> onSaveFinished(isSuccess));
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the tablet or phone layout; both must contain the whiteBoardView, and the tablet
        // layout must also contain ic_clean.
        if (isPad()) {
            rootView = inflater.inflate(R.layout.activity_pdf_signature_create_for_pad, container, false);
        } else {
            rootView = inflater.inflate(R.layout.activity_pdf_signature_create, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        initWhiteBoard();
    }


}
