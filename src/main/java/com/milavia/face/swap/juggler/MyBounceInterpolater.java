package com.milavia.face.swap.juggler;

import android.view.animation.Interpolator;

/**
 * Damped bounce: overshoots and settles on 1, with the given amplitude (decay time) and
 * frequency.
 */
public class MyBounceInterpolater implements Interpolator {
    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolater(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
