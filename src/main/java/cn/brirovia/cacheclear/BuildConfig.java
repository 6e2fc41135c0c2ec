package cn.brirovia.cacheclear;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
