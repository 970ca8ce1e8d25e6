package com.zenralix.parallel;

import android.view.animation.Interpolator;

/**
 * The scroller's curve: a quintic ease-out that starts fast and slows to rest at 1.
 */
public class ScrollInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
