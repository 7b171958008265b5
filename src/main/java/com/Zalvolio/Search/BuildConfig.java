package com.Zalvolio.Search;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
