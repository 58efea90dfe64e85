package com.zenterio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
