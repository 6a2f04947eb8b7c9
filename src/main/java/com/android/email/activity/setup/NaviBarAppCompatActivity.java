/*
 * Base activity that runs the normal creation steps and then asks the navigation bar to draw dark
 * icons on this window.
 */
package com.android.email.activity.setup;

import android.os.Bundle;

import androidx.annotation.Nullable;

import flyme.support.v7.util.NavigationBarUtils;

import flyme.support.v7.app.AppCompatActivity;

/**
 *导航栏适应
 */
public class NaviBarAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtils.setDarkIconColor(getWindow(), true);
    }

}
