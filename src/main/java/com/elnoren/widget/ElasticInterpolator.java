package com.elnoren.widget;

import android.view.animation.Interpolator;

/**
 * Elastic easing (Penner's): the value overshoots and swings back like a spring, at the start (IN), the end (OUT)
 * or both (INOUT); amplitude and period shape the swing.
 */
public class ElasticInterpolator implements Interpolator {
    private final EasingType.Type type;
    private final float amplitude;
    private final float period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        if (type == EasingType.Type.IN) {
            return 1 - out(1 - t);
        } else if (type == EasingType.Type.OUT) {
            return out(t);
        }
        return t < 0.5f ? (1 - out(1 - 2 * t)) / 2 : (1 + out(2 * t - 1)) / 2;
    }

    private float out(float t) {
        if (t <= 0 || t >= 1) {
            return t <= 0 ? 0 : 1;
        }
        float a = Math.max(amplitude, 1);
        double s = period / (2 * Math.PI) * Math.asin(1 / a);
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / period) + 1);
    }
}
