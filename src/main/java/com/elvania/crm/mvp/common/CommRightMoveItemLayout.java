/*
 * A RelativeLayout subclass whose two constructors both run through the attribute-taking one, so
 * it can be created in code or inflated from XML.
 */
package com.elvania.crm.mvp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CommRightMoveItemLayout extends RelativeLayout {


    public CommRightMoveItemLayout(Context context) {
        this(context, null);
    }

    public CommRightMoveItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
    }
}
