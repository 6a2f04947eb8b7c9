package com.norvavio.multiwindow.ui.login.busevent;

//弹窗页点击取消按钮的回调
public class OnSignlConfigCheckingDialogCancelEvent {
}
