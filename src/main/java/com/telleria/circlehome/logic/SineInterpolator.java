/*
 * Ease-in-out curve sin((x+1.5)π)/2+0.5, mapping 0→0, 0.5→0.5 and 1→1.
 */
package com.telleria.circlehome.logic;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return ((float)(Math.sin((input+1.5f)*Math.PI)/2.0))+0.5f;
    }
}
