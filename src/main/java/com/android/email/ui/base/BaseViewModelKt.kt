package com.android.email.ui.base
