package com.valdaro.commercial;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
