/*
 * Shows one splash page: the gif picked by the page index is loaded into a GifDrawable and set as
 * the background of the page's GifImageView, and getSplashGif hands that drawable to the splash
 * host. The index is stored in the fragment arguments, which Android restores when it recreates
 * the fragment through the empty constructor.
 */
package com.welnovik.heydo.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnovik.heydo.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 启动页 1、2：只显示本页的 gif 动画
 */
@SuppressLint("ValidFragment")
public class SplashImageFragment extends BaseSplashFragment {
    /** The gif of each page, by the index given to the constructor. */
    private static final int[] PAGE_GIFS = {R.drawable.gif, R.drawable.three};

    GifDrawable gifDrawable;
    GifImageView gifView;

    int index;

    public SplashImageFragment() {
    }

    /** @param index the page, 0 or 1; the context is not needed by these pages */
    public SplashImageFragment(int index, Context context) {
        this.index = index;
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The index is read from the arguments, not the field, because a recreated fragment only
        // has its arguments; PAGE_GIFS[index] needs it to be 0 or 1.
        index = getArguments().getInt("index");
        View root = inflater.inflate(R.layout.splash_image, null, false);
        gifView = (GifImageView) root.findViewById(R.id.splash_gif);
        try {
            // On a decode error the exception is only printed and gifDrawable stays unset.
            gifDrawable = new GifDrawable(getResources(), PAGE_GIFS[index]);
            gifView.setBackground(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public GifDrawable getSplashGif(int from) {
        // The from argument is not used; before onCreateView runs, the result is null.
        return gifDrawable;
    }
}
