/*
 * Loads a single approval document by the id passed in "intent_param_document_id" and shows its
 * approval flow in an ApprovalStateFragment. initData subscribes to the document-detail call and
 * observes on the main thread. onStart shows a progress dialog and onNext stores the document.
 * onCompleted dismisses the dialog and places the fragment, built from the stored document, into
 * the container.
 */
package com.elvania.crm.activity.approval;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.fragment.approval.ApprovalStateFragment;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.util.Utils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 审批流程
 *
 */

public class ApprovalProcessActivity extends CommonActivity {

    private DocumentDetail mDocumentDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_approval_process;
    }

    private void initTitle() {
        getTopbarTitle().setText(getString(R.string.approval_process));
        setTvLeft(0, R.mipmap.common_back);
    }

    private void initData() {
        // A missing extra gives 0, which is still sent as the document id.
        final long documentId = getIntent().getLongExtra("intent_param_document_id", 0L);
        Subscription subscription = ApprovalApiWrapper.getInstance().getDocumentDetail(documentId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DocumentDetail>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        Utils.showDialog(ApprovalProcessActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        Utils.dismissDialog();

                        // The fragment is built only on completion, from whatever onNext stored.
                        // If the stream completes without emitting, the fragment receives null.
                        ApprovalStateFragment approvalStateFragment = ApprovalStateFragment.newInstance(mDocumentDetail, false);
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.fl_approval_process_container, approvalStateFragment);
                        // Allowing state loss avoids the IllegalStateException that a plain commit
                        // throws when the result arrives after the activity has saved its state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the dialog closes, but no fragment is added and no message is
                        // shown.
                        e.printStackTrace();
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onNext(DocumentDetail documentDetail) {
                        mDocumentDetail = documentDetail;
                    }
                });

        // Kept in the inherited composite so it can be unsubscribed together with the activity's
        // other subscriptions.
        mCompositeSubscription.add(subscription);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }
}
