/*
 * Converts density-independent pixels to whole pixels using screen density.
 */
package com.elvania.crm.commview.scrollable;

import android.content.Context;

class DipUtils {

    private DipUtils() {
    }

    static int dipToPx(Context context, int dip) {
        // For example, 3 dip at density 1.5 gives 4.5 + 0.5, which truncates to 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + .5f);
    }

}
