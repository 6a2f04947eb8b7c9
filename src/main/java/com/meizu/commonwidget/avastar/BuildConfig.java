package com.meizu.commonwidget.avastar;

public final class BuildConfig {
}
