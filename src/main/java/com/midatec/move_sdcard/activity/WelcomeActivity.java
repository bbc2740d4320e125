/*
 * A three-slide introduction, each slide with a title, a description, an image and a grey
 * background. Skip and Done behave the same: they clear the first-launch flag, open
 * ScanningActivity and finish. The flag is cleared only in these two handlers, so leaving the
 * intro any other way means StartActivity shows it again on the next launch.
 */
package com.midatec.move_sdcard.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;
import com.midatec.move_sdcard.R;

import app.ads.AppPrefs;
import app.util.AppUtilsKt;

public final class WelcomeActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added.
        SliderPage slide1 = new SliderPage();
        slide1.setTitle(getString(R.string.we_make_storage_easier));
        slide1.setDescription(getString(R.string.we_make_storage_easier_description));
        slide1.setImageDrawable(R.drawable.welcome_1);
        slide1.setBackgroundColorRes(R.color.grey);
        addSlide(AppIntroFragment.Companion.createInstance(slide1));

        SliderPage slide2 = new SliderPage();
        slide2.setTitle(getString(R.string.organize_and_uncluttered));
        slide2.setDescription(getString(R.string.organize_and_uncluttered_description));
        slide2.setImageDrawable(R.drawable.welcome_2);
        slide2.setBackgroundColorRes(R.color.grey);
        addSlide(AppIntroFragment.Companion.createInstance(slide2));

        SliderPage slide3 = new SliderPage();
        slide3.setTitle(getString(R.string.simple_and_intuitive));
        slide3.setDescription(getString(R.string.simple_and_intuitive_description));
        slide3.setImageDrawable(R.drawable.welcome_3);
        slide3.setBackgroundColorRes(R.color.grey);
        addSlide(AppIntroFragment.Companion.createInstance(slide3));
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        // Only delegates to the base class; no extra handling.
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Clearing the flag before the launch makes StartActivity skip the intro next time.
        AppPrefs.setFirstLaunch(WelcomeActivity.this, false);
        AppUtilsKt.launchActivity(WelcomeActivity.this, ScanningActivity.class);
        // finish() takes the intro off the back stack, so Back from the scanner does not return to
        // it.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Same steps as Skip, so both ways out of the intro end in the same state.
        AppPrefs.setFirstLaunch(WelcomeActivity.this, false);
        AppUtilsKt.launchActivity(WelcomeActivity.this, ScanningActivity.class);
        finish();
    }
}
