package com.galtebex.asxi.airshowlib;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The splash that covers the activity while the background initializer runs, and until the first
 * scene starts or GL is ready. The view is built in code: a black screen with a spinner. It eats
 * every touch, so nothing beneath reacts before start-up ends.
 */
public class SplashScreenFragment extends Fragment {

    private Context _appContext;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    /**
     * The initializer has not run yet when the splash is made, so only the context is kept: the
     * splash is built from it even if the activity is being recreated.
     */
    public void init(MainInitializer mainInit, Context appContext) {
        _appContext = appContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = (_appContext != null) ? _appContext : inflater.getContext();

        FrameLayout splash = new FrameLayout(context);
        splash.setBackgroundColor(Color.BLACK);
        splash.setClickable(true);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        splash.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return splash;
    }
}
