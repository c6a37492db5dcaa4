package com.elvania.crm.commview.scrollable;

import android.animation.ObjectAnimator;

/**
 * Sets up the animator with which ScrollableLayout closes a half-shown header after a drag.
 */
public interface CloseUpAnimatorConfigurator {
    void configure(ObjectAnimator animator);
}
