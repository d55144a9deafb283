package com.orange.d4m.classical;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
