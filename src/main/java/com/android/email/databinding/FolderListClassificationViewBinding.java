/*
 * Binds the bank bill entry of the folder list, a RelativeLayout root containing an icon and a
 * name label. The root itself also serves as the item field. Both inflate overloads inflate the
 * layout detached, optionally attach it to the parent, and call bind. bind finds the two children
 * by ID and reuses the root for the item. A missing child causes a NullPointerException that names
 * its ID.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class FolderListClassificationViewBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView folderIconBankBill;

    /**
     * Refers to the same object as the root, since bind assigns the cast root to it rather than
     * looking it up.
     */
    @NonNull
    public final RelativeLayout itemBankBill;

    @NonNull
    public final TextView nameBankBill;

    private FolderListClassificationViewBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView folderIconBankBill, @NonNull RelativeLayout itemBankBill,
            @NonNull TextView nameBankBill) {
        this.rootView = rootView;
        this.folderIconBankBill = folderIconBankBill;
        this.itemBankBill = itemBankBill;
        this.nameBankBill = nameBankBill;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FolderListClassificationViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FolderListClassificationViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.folder_list_classification_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FolderListClassificationViewBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Only two IDs are looked up, because the item view is the root and needs no search.
        missingId: {
            id = R.id.folder_icon_bank_bill;
            ImageView folderIconBankBill = rootView.findViewById(id);
            if (folderIconBankBill == null) {
                break missingId;
            }

            // This step needs no lookup, so id is not changed here. If name_bank_bill is then
            // missing, id is reassigned to it before the check, and the message names
            // name_bank_bill.
            RelativeLayout itemBankBill = (RelativeLayout) rootView;

            id = R.id.name_bank_bill;
            TextView nameBankBill = rootView.findViewById(id);
            if (nameBankBill == null) {
                break missingId;
            }

            // Both the root and itemBankBill come from the same cast, so either can be used
            // interchangeably.
            return new FolderListClassificationViewBinding((RelativeLayout) rootView,
                    folderIconBankBill, itemBankBill, nameBankBill);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
