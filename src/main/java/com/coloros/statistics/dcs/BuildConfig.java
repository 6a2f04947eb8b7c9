package com.coloros.statistics.dcs;

public final class BuildConfig {
}
