package com.zenralix.parallel;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener with empty methods, so a subclass overrides only the one it
 * needs, usually onAnimationEnd.
 */
public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
