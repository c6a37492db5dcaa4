/*
 * Asks the server how a trail should be converted to a customer, then shows the fragment that
 * matches the answer. onCreate reads the "mTrailId" extra and calls createTrail. createTrail shows
 * a progress dialog and posts the id and owner. The returned status code picks the fragment, and
 * each fragment gets the same arguments. The dialog is dismissed on success, on error and on
 * failure, and onDestroy cancels a check that is still pending.
 */
package com.elvania.crm.activity.Trail;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.trail.TrailTransferInfo;
import com.elvania.crm.fragment.Trail.TrailCreateCustomerFragment;
import com.elvania.crm.fragment.Trail.TrailRepeatOwerCustomerFragment;
import com.elvania.crm.fragment.Trail.TrailRepeatSeasCustomerFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class TrailTransferCustomerActivity extends CommonActivity {
    /**
     * Overwritten in onCreate by the "mTrailId" extra, which may be null.
     */
    private String trailId = "";
    BaseEmptyView emptyView;
    private RequestResult<TrailTransferInfo> newTransferRequestResult;
    /**
     * Passed to every fragment as the "flag" argument.
     */
    private boolean isSeach;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.trail_transfer_customer);
        trailId = getIntent().getStringExtra("mTrailId");
        createTrail(trailId);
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
    protected void onTvLeftClick() {
        finish();
    }

    private void createTrail(String id) {
        // A previous check is cancelled so that only one response can place a fragment.
        if (newTransferRequestResult != null) {
            newTransferRequestResult.cancle();
            newTransferRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // The dialog shown here is dismissed by each of the three callbacks.
        showDialog();

        newTransferRequestResult = HttpRequestProxy.getInstance().request(TrailTransferInfo.class,
                R.string.action_trail_checkcustometype, params,
                new SubRequestCallback<TrailTransferInfo>() {
                    @Override
                    public void success(TrailTransferInfo model) {
                        try {
                            // A response without a status places no fragment, so only the empty
                            // layout shows.
                            if (model.getRetStatus() != null) {
                                intentFragmet(model.getRetStatus().getCode(), model);
                            }
                        } catch (Exception e) {
                            logger.error(
                                    "Exception: " + Utils.getStackTrace(e));
                        } finally {
                            // Dismissed in finally so the dialog closes even if creating the
                            // fragment throws.
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int i, String s) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        dismissDialog();
                    }
                }, true);
    }

    /**
     * The code picks the fragment: 0 gives the create fragment, 3 or 5 the Ower fragment, and 4 or
     * 6 the Seas fragment. Any other code leaves the transaction uncommitted, and nothing is
     * shown.
     */
    private void intentFragmet(int type, TrailTransferInfo cusomerInfo) {
        Bundle bundle = new Bundle();
        // The raw code is passed along so the fragment can tell which case chose it.
        bundle.putInt("type", type);
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        switch (type) {
            case 0: {
                final TrailCreateCustomerFragment fragment = TrailCreateCustomerFragment.newInstance();
                bundle.putSerializable("trailCustomerInfo", cusomerInfo);
                bundle.putLong("employeeId", employeeId);
                bundle.putBoolean("flag",isSeach);
                fragment.setArguments(bundle);
                transaction.replace(R.id.trail_transfer_customer_flayout, fragment);
                // commitAllowingStateLoss lets the commit go through even when the response
                // arrives after the activity state was saved. Such a fragment may be lost if the
                // state is later restored.
                transaction.commitAllowingStateLoss();
                break;
            }
            case 3:
            case 5: {
                final TrailRepeatOwerCustomerFragment fragment =
                        TrailRepeatOwerCustomerFragment.newInstance();
                bundle.putSerializable("trailCustomerInfo", cusomerInfo);
                bundle.putLong("employeeId", employeeId);
                bundle.putBoolean("flag",isSeach);
                fragment.setArguments(bundle);
                transaction.replace(R.id.trail_transfer_customer_flayout, fragment);
                transaction.commitAllowingStateLoss();
                break;
            }
            case 4:
            case 6: {
                final TrailRepeatSeasCustomerFragment fragment =
                        TrailRepeatSeasCustomerFragment.newInstance();
                bundle.putSerializable("trailCustomerInfo", cusomerInfo);
                bundle.putLong("employeeId", employeeId);
                bundle.putBoolean("flag",isSeach);
                fragment.setArguments(bundle);
                transaction.replace(R.id.trail_transfer_customer_flayout, fragment);
                transaction.commitAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending check is cancelled when the screen is destroyed.
        if (newTransferRequestResult != null) {
            newTransferRequestResult.cancle();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.trail_transfer_customer_activity;
    }
}
