package com.elvania.crm.widget.customer;

import android.view.View;
import android.widget.TextView;

/**
 * Told of each rendered form row (its line, label and value views) so the screen can recolour
 * them, e.g. to mark an overdue end time.
 */
public interface ChangeTextOrLineColorListener {
    void setTextColorAndLineColor(View lineView, TextView tvNameView, TextView tvValueView);
}
