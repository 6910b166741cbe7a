package com.gs.android.usercenterlib;

/**
 * The user center module's build constants. PROJECT_NAME is the flavour of this project, "xm", the
 * value the other modules have inlined where they test it.
 */
public final class BuildConfig {
    public static final String PROJECT_NAME = "xm";

    private BuildConfig() {
    }
}
