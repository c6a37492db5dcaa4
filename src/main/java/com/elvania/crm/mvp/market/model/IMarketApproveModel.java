/*
 * Each call is keyed by a Long documentId, reports through an onLoadListener without a type
 * argument and returns a Subscription that can be unsubscribed; the two submit calls take
 * identical parameters.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.mvp.market.callback.onLoadListener;
import rx.Subscription;

/**
 * 由 MarketApproveModelImpl 实现
 */
public interface IMarketApproveModel {

    Subscription loadEditDocumentInfos(Long documentId, onLoadListener listener);

    Subscription submitModifyContractApproveDocument(Long documentId, Long flowId, String cc, boolean isConfirm, Long ownerId, onLoadListener listener);

    Subscription submitContractApproveDocument(Long documentId, Long flowId, String cc, boolean isConfirm, Long ownerId, onLoadListener listener);
}
