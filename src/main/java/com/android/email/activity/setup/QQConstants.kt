package com.android.email.activity.setup
