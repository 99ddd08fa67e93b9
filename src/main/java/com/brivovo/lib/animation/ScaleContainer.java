/*
 * Scale settings read by AnimationHelper: start and end factors per axis, plus duration and start
 * offset in milliseconds. Shorter constructors chain to the full one, defaulting to 1000 ms and no
 * offset; the no-argument one grows the view from nothing to full size.
 */
package com.brivovo.lib.animation;

public class ScaleContainer {
    float fx = 0f;
    float fy = 0f;
    float tx = 1f;
    float ty = 1f;
    long duration = 1000;
    long startOffset = 0;

    public ScaleContainer(){
        this(0f, 0f, 1f, 1f, 1000, 0);
    }

    public ScaleContainer(float fx, float fy, float tx, float ty){
        this(fx, fy, tx, ty, 1000, 0);
    }

    public ScaleContainer(float fx, float fy, float tx, float ty, long duration){
        this(fx, fy, tx, ty, duration, 0);
    }

    public ScaleContainer(float fx, float fy, float tx, float ty, long duration, long startOffset){
        this.fx = fx;
        this.fy = fy;
        this.tx = tx;
        this.ty = ty;
        this.duration = duration;
        this.startOffset = startOffset;
    }
}
