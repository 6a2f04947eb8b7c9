package com.meizu.update.component;

public final class BuildConfig {
}
