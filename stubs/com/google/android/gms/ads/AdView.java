/*
 * Stand-in for the Google Mobile Ads banner view. The ad service is not part of this build; this
 * view takes its place in layouts, shows nothing and takes no height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero height; a real banner takes the ad's height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
