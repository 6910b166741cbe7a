package com.gs.android.base.model;

/**
 * The SDK's current config: the defaults set by GameModel.init, replaced by the cached and then
 * the server's config in SDKConfigTask.
 */
public class GSData {

    /**
     * Static and shared by the whole process; null until GameModel.init sets the defaults.
     */
    public static SDKConfig sdkConfig;
}
