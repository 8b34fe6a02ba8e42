package com.dorvalia.expertseeker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
