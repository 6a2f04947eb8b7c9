package com.norvavio.mail.appcompat.app;

/**
 * 基于 miuix 组件的 Activity 基类
 */
public class AppCompatActivity extends miuix.appcompat.app.AppCompatActivity {

    /** The screen's loader manager, as the WPS fragments' getLoaderManagerX gives theirs. */
    public androidx.loader.app.LoaderManager getLoaderManagerX() {
        return androidx.loader.app.WpsLoaderManager.getInstance(this);
    }
}
