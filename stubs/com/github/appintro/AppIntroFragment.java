// Stand-in for the AppIntro library (not served here): a plain intro that shows its slides one at a time, with Skip, Next and Done buttons.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.model.SliderPage;

/** One slide: title, image and description on the page's background colour, views built in code. */
public class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "imageDrawable";
    private static final String ARG_BG_COLOR_RES = "backgroundColorRes";

    /** Kotlin-style companion, so Java callers write AppIntroFragment.Companion.createInstance(...). */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public AppIntroFragment createInstance(SliderPage sliderPage) {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, sliderPage.getTitle());
            args.putCharSequence(ARG_DESCRIPTION, sliderPage.getDescription());
            args.putInt(ARG_IMAGE, sliderPage.getImageDrawable());
            args.putInt(ARG_BG_COLOR_RES, sliderPage.getBackgroundColorRes());
            AppIntroFragment fragment = new AppIntroFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    public AppIntroFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        int bgColorRes = args.getInt(ARG_BG_COLOR_RES);
        if (bgColorRes != 0) {
            page.setBackgroundColor(ContextCompat.getColor(requireContext(), bgColorRes));
        }

        TextView title = new TextView(requireContext());
        title.setText(args.getCharSequence(ARG_TITLE));
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        page.addView(title);

        int imageRes = args.getInt(ARG_IMAGE);
        if (imageRes != 0) {
            ImageView image = new ImageView(requireContext());
            image.setImageResource(imageRes);
            page.addView(image);
        }

        TextView description = new TextView(requireContext());
        description.setText(args.getCharSequence(ARG_DESCRIPTION));
        description.setTextSize(16);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);
        page.addView(description);
        return page;
    }
}
