package br.com.cyvenor.valet2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
