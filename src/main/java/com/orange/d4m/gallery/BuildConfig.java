package com.orange.d4m.gallery;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
