/*
 * Public, mutable fade settings for AnimationHelper. The no-argument constructor gives a
 * one-second fade from alpha 0 to 1 with no delay.
 */
package com.brivovo.lib.animation;

public class FadeContainer {
    public float fromAlpha = 0.0f;
    public float toAlpha = 0.0f;
    public long duration = 1000;
    public long startOffset = 0;

    public FadeContainer(){
        this(0f, 1f, 1000, 0);
    }

    public FadeContainer(float fa, float ta, long d, long s){
        fromAlpha = fa;
        toAlpha = ta;
        duration = d;
        startOffset = s;
    }
}
