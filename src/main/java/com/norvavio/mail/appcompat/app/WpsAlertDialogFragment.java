/*
 * Shows a dialog that a caller-built WpsAlertDialog.Builder produces, hosted in a DialogFragment.
 * The builder is handed in through the constructor and used each time the fragment asks for its
 * dialog, and getLoaderManagerX hands subclasses a WpsLoaderManager bound to this fragment.
 */
package com.norvavio.mail.appcompat.app;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.WpsLoaderManager;

import miuix.appcompat.app.WpsAlertDialog;

public class WpsAlertDialogFragment extends DialogFragment {
    private WpsAlertDialog.Builder builder;

    public WpsAlertDialogFragment(WpsAlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        return builder.create();
    }

    protected LoaderManager getLoaderManagerX() {
        //兼容 fragment 中的数据加载
        return WpsLoaderManager.getInstance(this);
    }

}
