package com.valvalio.auer.StarGirl_zh;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
