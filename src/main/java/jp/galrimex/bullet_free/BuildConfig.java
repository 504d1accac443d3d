package jp.galrimex.bullet_free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
