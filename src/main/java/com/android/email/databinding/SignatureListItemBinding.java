package com.android.email.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the signature list item layout; it declares no members.
 */
public final class SignatureListItemBinding implements ViewBinding {
}
