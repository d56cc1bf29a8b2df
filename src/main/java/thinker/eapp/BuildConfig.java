package thinker.eapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
