package com.android.email.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the signature display info item layout; it declares no members.
 */
public final class SignatureDisplayInfoItemBinding implements ViewBinding {
}
