package com.android.email.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no fields, constructors or methods beyond the ViewBinding type.
 */
public final class MultiFoldersViewBinding implements ViewBinding {

}
