/*
 * Full-screen viewer that shows one image, taken from the "filepath" intent extra, in a zoomable
 * PhotoView. The progress bar is hidden when the load callback fires, any tap on the image
 * animates the toolbar in or out, and an interstitial ad is shown if one is ready.
 */
package com.midatec.move_sdcard.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;

import app.ads.AdManager;
import app.ads.MediaUtilsKt;
import app.binding.PhotoViewBinding;
import app.common.ViewAnimator;
import app.transfer.AppContext;
import app.util.AppUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ImageViewerActivity extends AppContext {

    private PhotoViewBinding binding;
    /**
     * Starts as true to match the toolbar shown at launch; each toggle flips it before animating,
     * so the animation target always matches the flag.
     */
    private boolean toolbarVisible = true;

    private void toggleToolbar(Toolbar toolbar) {
        toolbarVisible = !toolbarVisible;
        ViewAnimator.animateVisibility(toolbar, toolbarVisible, 500L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtilsKt.setFullScreen(this);

        binding = PhotoViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        setupActionBar(getSupportActionBar());

        String imagePath = getIntent().getStringExtra("filepath");
        // A missing extra becomes an empty string, so the loader never receives null.
        if (imagePath == null) imagePath = "";

        PhotoView imageView = binding.photoView;

        // The callback returns Unit.INSTANCE because the Kotlin function type expects a value.
        MediaUtilsKt.loadImageWithCallback(this, imagePath, imageView, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                hide();
                return Unit.INSTANCE;
            }

            private void hide() {
                binding.progressBar.setVisibility(View.GONE);
            }
        });

        // The tap coordinates are ignored, so a tap anywhere on the image toggles the toolbar.
        imageView.setOnViewTapListener((view, x, y) -> toggleToolbar(binding.toolbar));

        AdManager.INSTANCE.showInterstitialIfReady(this, false);
    }
}
