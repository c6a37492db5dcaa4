/*
 * Adapts a fixed Interpolator into a CloseUpAnimatorConfigurator, setting that interpolator on
 * each ObjectAnimator passed to configure.
 */
package com.elvania.crm.commview.scrollable;

import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

public class InterpolatorCloseUpAnimatorConfigurator implements CloseUpAnimatorConfigurator {

    /**
     * One instance is shared by every animator configured through this object.
     */
    private final Interpolator mInterpolator;

    public InterpolatorCloseUpAnimatorConfigurator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    public void configure(ObjectAnimator animator) {
        animator.setInterpolator(mInterpolator);
    }
}
