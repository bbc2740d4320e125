/*
 * Start-up for the application process: turns telemetry off, applies the saved theme, resets the
 * ads-initialized flag, starts consent handling, and installs a global Picasso instance with two
 * extra request handlers.
 */
package com.midatec.move_sdcard.activity;

import app.base.BaseApplication;

import com.squareup.picasso.Picasso;

import app.common.ConsentHelper;
import app.common.Telemetry;

import app.ads.AdManager;
import app.ads.AppPrefs;
import app.ads.MediaUtilsKt;
import app.media.ByteArrayRequestHandler;
import app.media.ContextRequestHandler;
import app.media.SelectionState;

public final class MyApp extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Telemetry.INSTANCE.setEnabled(false);
        // The theme preference is stored as a string; a non-numeric value throws
        // NumberFormatException here, at startup.
        MediaUtilsKt.applyThemeMode(this, Integer.parseInt(AppPrefs.getThemeMode(this)));
        SelectionState.INSTANCE.setAdsInitialized(false);
        ConsentHelper.init(this, true);
        AdManager.INSTANCE.onPause();


        Picasso picasso = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(new ByteArrayRequestHandler())
                .addRequestHandler(new ContextRequestHandler(this))
                .build();
        // Picasso allows the singleton to be set only once, so this must run before anything calls
        // Picasso.get().
        Picasso.setSingletonInstance(picasso);
    }
}
