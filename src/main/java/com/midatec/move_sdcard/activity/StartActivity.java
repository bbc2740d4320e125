/*
 * Launch router: a first launch opens WelcomeActivity, any later launch opens ScanningActivity,
 * and finish() then removes this screen so Back cannot return to it.
 */
package com.midatec.move_sdcard.activity;

import android.os.Bundle;

import app.ads.AppPrefs;
import app.transfer.AppContext;
import app.util.AppUtilsKt;

public final class StartActivity extends AppContext {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppPrefs.isFirstLaunch(this)) {
            AppUtilsKt.launchActivity(this, ScanningActivity.class);
        } else{
            AppUtilsKt.launchActivity(this, WelcomeActivity.class);
        }
        finish();
    }
}
