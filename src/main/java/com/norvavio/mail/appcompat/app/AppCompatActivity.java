package com.norvavio.mail.appcompat.app;

/**
 * 基于 miuix 组件的 Activity 基类
 */
public class AppCompatActivity extends miuix.appcompat.app.AppCompatActivity {
}
