package com.privirix.qcsdk.abroad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the SDK's screens: a progress view over the content while the screen waits on a sign-in.
 */
public class QCBaseActivity extends Activity {
    public static long loadingTime;
    public View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingView = new ProgressBar(this);
        addContentView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingTime = System.currentTimeMillis();
    }

    public void hideLoading() {
        loadingTime = 0L;
        loadingView.setVisibility(View.GONE);
    }
}
