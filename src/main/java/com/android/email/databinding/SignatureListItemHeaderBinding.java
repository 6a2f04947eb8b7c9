package com.android.email.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the signature list header layout; it declares no members.
 */
public final class SignatureListItemHeaderBinding implements ViewBinding {
}
