/*
 * Holds the add-account row; bindItem sets nothing, so the row shows only its inflated layout.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.view.View;

import androidx.annotation.NonNull;

import com.velberia.mail.mutiadapter.MutiViewHolder;

public class AddAccountViewHolder extends MutiViewHolder<AddAccountItem> {
    public AddAccountViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(AddAccountItem item) {

    }
}
