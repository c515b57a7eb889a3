package com.quasafen.earwornsnoring.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
