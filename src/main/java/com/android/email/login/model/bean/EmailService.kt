package com.android.email.login.model.bean
