package com.android.email.databinding;

import androidx.viewbinding.ViewBinding;

public final class ActivitySignatureBinding implements ViewBinding {
}
