package com.coloros.speechassist.widget;

public final class BuildConfig {
}
