package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.UnReadCount;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Hosts the approval screen; everything it shows comes from the approval_main layout: an entry to
 * applying and to each of the four 'my' lists, the lists showing how many of their documents are
 * unread.
 */
public class ApprovalActivity extends FragmentActivity implements View.OnClickListener {

    private Subscription unReadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_main);
        int[] entries = { R.id.approval_main_apply, R.id.approval_main_my_approval, R.id.approval_main_my_apply,
                R.id.approval_main_my_handle, R.id.approval_main_my_cc };
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts change while the lists are read, so they are asked again each time the home shows.
        if (unReadSubscription != null && !unReadSubscription.isUnsubscribed()) {
            unReadSubscription.unsubscribe();
        }
        unReadSubscription = ApprovalApiWrapper.getInstance().getUnReadCount(null)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UnReadCount>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UnReadCount count) {
                        showCount(R.id.approval_main_my_approval_count, count.getApproveCount());
                        showCount(R.id.approval_main_my_apply_count, count.getApplyCount());
                        showCount(R.id.approval_main_my_handle_count, count.getHandleCount());
                        showCount(R.id.approval_main_my_cc_count, count.getCcCount());
                    }
                });
    }

    private void showCount(int viewId, int count) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(count > 0 ? String.valueOf(count) : "");
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        switch (v.getId()) {
        case R.id.approval_main_apply:
            target = ApprovalFormTypeActivity.class;
            break;
        case R.id.approval_main_my_approval:
            target = MyApprovalActivity.class;
            break;
        case R.id.approval_main_my_apply:
            target = MyApplyActivity.class;
            break;
        case R.id.approval_main_my_handle:
            target = MyHandleActivity.class;
            break;
        default:
            target = MyCcToMeActivity.class;
            break;
        }
        startActivity(new Intent(this, target));
    }

    @Override
    protected void onDestroy() {
        if (unReadSubscription != null) {
            unReadSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
