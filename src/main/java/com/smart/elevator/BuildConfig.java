package com.smart.elevator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
