package com.elvania.crm.widget.customer;

import android.view.View;
import android.widget.TextView;

/**
 * 表单项获得或失去焦点时改变标签、内容与分隔线的颜色
 */
public interface ChangeTextOrLineColorListener {

    /**
     * @param lineView 分隔线，可为null
     */
    void setTextColorAndLineColor(View lineView, TextView name, TextView value);
}
