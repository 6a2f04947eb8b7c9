/*
 * Binds the shortcut_name_activity layout: a LinearLayout root holding an EditText with id
 * folder_text. inflate builds the tree and passes it to bind, which looks up that one child and
 * throws if it is absent; bind can also be called on its own with a view that is already inflated.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ShortcutNameActivityBinding implements ViewBinding {
    public final EditText folderText;
    private final LinearLayout rootView;

    private ShortcutNameActivityBinding(LinearLayout rootView, EditText folderText) {
        this.rootView = rootView;
        this.folderText = folderText;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ShortcutNameActivityBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only provides layout params. With attachToParent
     * true the view is added afterwards, and viewGroup must not be null.
     */
    public static ShortcutNameActivityBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.shortcut_name_activity, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup comes before the root cast, so a missing folder_text throws NullPointerException
     * naming its full resource name, while a root that is not a LinearLayout throws
     * ClassCastException only once the child has been found.
     */
    public static ShortcutNameActivityBinding bind(View view) {
        EditText folderText = (EditText) view.findViewById(R.id.folder_text);
        if (folderText != null) {
            return new ShortcutNameActivityBinding((LinearLayout) view, folderText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.folder_text)));
    }
}
