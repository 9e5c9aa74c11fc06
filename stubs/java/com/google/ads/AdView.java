// Stand-in for the ad service's banner view: not the real ad library. It fetches nothing and
// shows a plain grey box of the banner's size where the ad would be.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private final AdSize mAdSize;

    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
        mAdSize = adSize;
        setBackgroundColor(Color.GRAY);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mAdSize.width, widthMeasureSpec),
                resolveSize(mAdSize.height, heightMeasureSpec));
    }
}
