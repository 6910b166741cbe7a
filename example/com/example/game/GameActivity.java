/*
 * Loads the engine's native library and fills the store catalogue with two products, both once per
 * class loader when the class initialises. It then hosts the engine's view and passes every
 * lifecycle event to the static DPSAnySdkPlatformBridge methods. Each override calls the
 * Activity's own method first and then forwards the same arguments unchanged. onCreate hands the
 * bridge the saved state, this activity, its intent and the view, so the bridge starts with
 * everything it later receives events about.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.billingclient.api.PlayStore;

import dps.any.sdk.DPSAnySdkPlatformBridge;

/**
 * The game's activity, the host's part: loads the engine, shows the engine's view and forwards
 * its lifecycle to the engine bridge, which starts the SDK.
 */
public class GameActivity extends Activity {

    static {
        // Runs before any instance exists, so the library is linked before onCreate reaches the
        // bridge; Engine.load returns at once if it has already loaded in this class loader.
        Engine.load();
        // The game's products as its store listing holds them (the store stand-in's catalogue).
        PlayStore.addProduct("gem_60", "60 gems", 990000, "USD");
        PlayStore.addProduct("gem_300", "300 gems", 4990000, "USD");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same view is both shown and given to the bridge; its queueEvent posts to the main
        // looper, so queued engine events run there in order.
        EngineView view = new EngineView(this);
        // The view is set as content before the bridge's onCreate, so the bridge receives a view
        // that is already attached to the window.
        setContentView(view);
        DPSAnySdkPlatformBridge.onCreate(savedInstanceState, this, getIntent(), view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DPSAnySdkPlatformBridge.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DPSAnySdkPlatformBridge.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPSAnySdkPlatformBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DPSAnySdkPlatformBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DPSAnySdkPlatformBridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPSAnySdkPlatformBridge.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DPSAnySdkPlatformBridge.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first so the bundle already holds the activity's own view state when the
        // bridge adds its entries to the same outState.
        super.onSaveInstanceState(outState);
        DPSAnySdkPlatformBridge.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DPSAnySdkPlatformBridge.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes pass through untouched, so the bridge sees results exactly as
        // the activity received them.
        DPSAnySdkPlatformBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPSAnySdkPlatformBridge.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAnySdkPlatformBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
