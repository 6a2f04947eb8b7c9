package com.meizu.iconfont.lib;

public final class BuildConfig {
}
