package com.android.email.utils.dcs
