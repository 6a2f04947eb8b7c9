package com.meizu.flyme.sdk;

public final class BuildConfig {
}
