package com.android.email.provider
