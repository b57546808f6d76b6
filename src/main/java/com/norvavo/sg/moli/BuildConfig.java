package com.norvavo.sg.moli;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
