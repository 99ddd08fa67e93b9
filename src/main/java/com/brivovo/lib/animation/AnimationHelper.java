/*
 * Lazily created single instance that starts fade and scale animations on views. Calls without
 * parameters use a default FadeContainer or ScaleContainer. When no listener is given, or null is
 * passed, the helper itself is attached as an empty listener, so callbacks stay optional.
 */
package com.brivovo.lib.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationHelper implements Animation.AnimationListener {

    private AnimationHelper(){};
    private static AnimationHelper myself;

    public static AnimationHelper getInstance(){
        if(myself == null){
            myself = new AnimationHelper();
        }
        return myself;
    }

    public void animateFade(View view){
        FadeContainer fic = new FadeContainer();
        animateFade(view, fic);
    }

    public void animateFade(View view, FadeContainer fic){
        animateFade(view, fic, this);
    }

    /**
     * fic must not be null. With the defaults, alpha goes from 0 to 1 over 1000 ms, starting at
     * once.
     */
    public void animateFade(View view, FadeContainer fic, Animation.AnimationListener listener){
        AlphaAnimation fade= new AlphaAnimation(fic.fromAlpha, fic.toAlpha);
        fade.setDuration(fic.duration);
        fade.setStartOffset(fic.startOffset);
        fade.setAnimationListener(listener != null ? listener : this);
        view.startAnimation(fade);
    }

    public void animateScale(View view){
        ScaleContainer fic = new ScaleContainer();
        animateScale(view, fic);
    }

    public void animateScale(View view, ScaleContainer fic){
        animateScale(view, fic, this);
    }

    public void animateScale(View view, ScaleContainer fic, Animation.AnimationListener listener){
        // The pivot is the view's centre in pixels, using integer division: a width of 101 gives
        // 50. Before layout, width and height are 0, so the view scales about its top-left corner.
        float px= view.getWidth()/2;
        float py= view.getHeight()/2;
        ScaleAnimation scale= new ScaleAnimation(fic.fx, fic.tx, fic.fy, fic.ty, px, py);
        scale.setDuration(fic.duration);
        scale.setStartOffset(fic.startOffset);
        scale.setAnimationListener(listener != null ? listener : this);
        view.startAnimation(scale);
    }

    /**
     * Empty callbacks, used when the caller supplies no listener.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
