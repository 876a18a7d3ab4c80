/*
 * Builds a splash page that shows a GIF animation from a drawable resource and a button that opens
 * HdJumpActivity. The drawable is created in onCreateView and kept in a field, and getSplashGif
 * returns that field. getSplashGif therefore gives null if it is called before the view exists or
 * if decoding failed.
 */
package com.welnovik.heydo.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.HdJumpActivity;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 最后一个启动页：显示 gif 动画，点击按钮进入 HdJumpActivity
 */
@SuppressLint("ValidFragment")
public class SplashLashFragment extends BaseSplashFragment {
    Context context;
    GifDrawable gifDrawable;
    GifImageView gifView;

    int position;

    public SplashLashFragment() {
    }

    public SplashLashFragment(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.splash_last, null, false);
        gifView = (GifImageView) root.findViewById(R.id.mygifview_lash);
        try {
            // GifDrawable decoding can throw IOException; the catch below only logs it, so the
            // view gets no background and gifDrawable stays unset.
            gifDrawable = new GifDrawable(getResources(), R.drawable.three);
            gifView.setBackground(gifDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }
        root.findViewById(R.id.splash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts HdJumpActivity first, then finishes the host activity so the splash is
                // not left on the back stack when the user presses back.
                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, HdJumpActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });
        return root;
    }

    @Override
    public GifDrawable getSplashGif(int from) {
        // The from argument is ignored; this returns whatever onCreateView stored.
        return gifDrawable;
    }
}
