package com.melrotor.lacakmobil;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
