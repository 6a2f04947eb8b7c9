package com.meizu.forcetouch;

public final class BuildConfig {
}
