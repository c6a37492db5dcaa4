/*
 * Hands the caller the ObjectAnimator used to collapse or expand the header, to configure.
 */
package com.elvania.crm.commview.scrollable;

import android.animation.ObjectAnimator;

/**
 * 配置ScrollableLayout收拢/展开头部时用的动画
 */
public interface CloseUpAnimatorConfigurator {

    void configure(ObjectAnimator animator);
}
