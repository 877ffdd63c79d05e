package com.cyratra.frameanimation;

/**
 * The settings of a frame animation that FrameAnimationView plays.
 */
public final class FrameAnimation {

    /** INFINITE: after the last frame the animation starts again from the first. */
    public enum RepeatMode { INFINITE }

    /** FIT_XY: each frame is stretched over the whole view. */
    public enum ScaleType { FIT_XY }

    private FrameAnimation() {
    }
}
