package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * A cloud-call switch of the user (action_user_setting_switch_query / _save, Biz_type biz_call).
 */
public class BizCall implements Serializable {
    private boolean on_off;

    public boolean isOn_off() {
        return on_off;
    }
}
