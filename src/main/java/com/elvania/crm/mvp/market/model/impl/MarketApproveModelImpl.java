/*
 * Approval-document calls for market contracts, built on ContractApiWrapper's Rx observables. One
 * method loads a document's details for editing, and two submit an approval, either for a modified
 * contract or for an ordinary one. Each method returns its Subscription so the caller can cancel
 * it. Each reports through an untyped onLoadListener, giving error code 0 and the throwable's
 * text. No subscribeOn or observeOn is applied here, so callbacks run on whatever threads the
 * wrapper's observables use.
 */
package com.elvania.crm.mvp.market.model.impl;

import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.mvp.market.callback.onLoadListener;
import com.elvania.crm.mvp.market.model.IMarketApproveModel;
import com.elvania.crm.retrofit2.apiwrapper.ContractApiWrapper;
import com.elvania.crm.util.approval.ApprovalUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

public class MarketApproveModelImpl implements IMarketApproveModel {

    @Override
    public Subscription loadEditDocumentInfos(Long documentId, final onLoadListener listener) {
        // Each emitted DocumentDetail is passed to loadComplete; completion itself is not reported
        // to the listener.
        return ContractApiWrapper.getInstance().getDocumentInfos(documentId, null)
                .subscribe(new Subscriber<DocumentDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors show a toast and are reported to the listener.
                        ApprovalUtils.showExceptionToast(e, false);
                        listener.loadFail(0, e.toString());
                    }

                    @Override
                    public void onNext(DocumentDetail detail) {
                        listener.loadComplete(detail);
                    }
                });
    }

    @Override
    public Subscription submitModifyContractApproveDocument(Long documentId, Long flowId, String cc, boolean isConfirm, Long ownerId, final onLoadListener listener) {
        // The flow id goes into the body map here, whereas submitContractApproveDocument passes it
        // as a separate argument. A null ownerId or cc is stored as a null map value.
        Map<String, Object> params = new HashMap<>();
        params.put("CONSTANT_OWNERID", ownerId);
        params.put("flowId", flowId);
        params.put("isConfirm", isConfirm);
        params.put("cc", cc);
        return ContractApiWrapper.getInstance().submitModifyContractApproveDocument(documentId, params)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onStart() {
                        // Only calls super, so subscription start behaves as in a plain
                        // Subscriber.
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // Success is reported once, on completion, with null; any items emitted
                        // before that are dropped in onNext.
                        listener.loadComplete(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.loadFail(0, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public Subscription submitContractApproveDocument(Long documentId, Long flowId, String cc, boolean isConfirm, Long ownerId, final onLoadListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("CONSTANT_OWNERID", ownerId);
        params.put("isConfirm", isConfirm);
        params.put("cc", cc);
        // The same body as the modify submit, minus flowId, which the wrapper takes as its own
        // argument.
        return ContractApiWrapper.getInstance().submitContractApproveDocument(documentId, flowId, params)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        listener.loadComplete(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure uses code 0, so the listener can tell errors apart only by
                        // the message text.
                        listener.loadFail(0, e.toString());
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }
}
