package com.dalvebex.vpn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
