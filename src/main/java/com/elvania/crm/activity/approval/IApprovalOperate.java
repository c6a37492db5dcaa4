package com.elvania.crm.activity.approval;

import com.elvania.crm.data.model.approval.Order;

/**
 * Told when an approval document has loaded or failed to load.
 */
public interface IApprovalOperate {

    void onLoadFail();

    void onLoadSuccess(Order order);
}
