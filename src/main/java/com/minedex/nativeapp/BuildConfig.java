package com.minedex.nativeapp;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.minedex.nativeapp";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;

    public static final String API_BASE = "https://m.portal.example";

    public static final String VERSION_NAME = "0.2.0";
    public static final int VERSION_CODE = 2;
}
