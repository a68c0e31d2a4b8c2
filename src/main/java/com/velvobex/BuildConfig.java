package com.velvobex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
