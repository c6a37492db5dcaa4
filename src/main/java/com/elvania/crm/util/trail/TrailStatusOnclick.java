/*
 * Click listener that lets the user change one trail's status, chosen from a list fetched from the
 * server. The status list is cached in a static field, so only the first click, or one after an
 * empty or failed fetch, sends a request. Picking an ordinary status posts the update through
 * HttpRequestProxy and then notifies SelectItemListener. Picking the status named "关闭" takes a
 * detour: it stores that stage, loads close reasons through TrailApiWrapper with RxJava, shows
 * them, and saves the chosen reason. Only after that save emits a result is the status update
 * sent. A loading dialog from Utils is shown around each request and dismissed on success and on
 * failure.
 */
package com.elvania.crm.util.trail;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter.ItemWithColor;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.TrailApiWrapper;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ListDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrailStatusOnclick implements View.OnClickListener {

    /**
     * Per-instance handles, cancelled before the same request is sent again.
     */
    private RequestResult<List<OppoStageInfo>> statusListRequestResult;
    private RequestResult<TrailInfo> updateTrailRequestResult;
    /**
     * Static, so one fetched status list serves every instance for the life of the process. It is
     * set only by a successful fetch.
     */
    private static List<OppoStageInfo> customerList;
    private SelectItemListener listener;
    private FragmentActivity fragmentActivity;
    /**
     * Stage picked as "关闭", held while the close-reason dialog and save run;
     * handleUpdateCloseReason later passes it to updateTrail.
     */
    private OppoStageInfo mOppoStageInfo;
    private String trailId;
    private Long employeeId;

    public TrailStatusOnclick(FragmentActivity fragmentActivity, String trailId, Long employeeId,
            SelectItemListener listener) {
        this.fragmentActivity = fragmentActivity;
        this.listener = listener;
        this.trailId = trailId;
        this.employeeId = employeeId;
    }

    @Override
    public void onClick(View v) {

        // A null or empty cache falls through to a fresh fetch, so an empty server list is fetched
        // again on every click.
        if (customerList != null && customerList.size() > 0) {
            ShowOppoStatus(customerList);
        } else {
            getStatusList();
        }
    }

    private void getStatusList() {
        if (statusListRequestResult != null) {
            statusListRequestResult.cancle();
            statusListRequestResult = null;
        }
        // Every callback below dismisses this dialog, so it closes whether the request succeeds or
        // fails.
        Utils.showDialog(fragmentActivity);
        Map<String, String> params = new HashMap<String, String>();
        statusListRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<OppoStageInfo>>>() {}.getType(),
                R.string.action_trail_findStatus, params,
                new SubRequestCallback<List<OppoStageInfo>>() {

                    @Override
                    public void success(List<OppoStageInfo> result) {
                        Utils.dismissDialog();
                        // Caches the list for later clicks before showing it.
                        customerList = result;
                        ShowOppoStatus(result);
                    }

                    @Override
                    public void responseError(int errorStatus, String errorMsg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    private void ShowOppoStatus(final List<OppoStageInfo> result) {

        // Dialog rows are built in the same order as result, so a clicked position also indexes
        // result.
        List<ItemWithColor> customListTypes = new ArrayList<ItemWithColor>();
        for (OppoStageInfo itemInfo : result) {
            customListTypes.add(new ItemWithColor(itemInfo.getStatusName(),
                    R.color.dialog_bg_normal));
        }
        final ListDialog mDialog = new ListDialog(fragmentActivity);
        mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, customListTypes));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The stage is chosen by comparing its display name with this literal. Every other
                // stage is applied at once.
                if ("关闭".equals(result.get(position).getStatusName())) {
                    mOppoStageInfo = result.get(position);
                    mDialog.dismiss();
                    reqCloseReasonList();
                } else {
                    updateTrail(result.get(position));
                }
            }
        });
        mDialog.show();
    }

    // 获取关闭原因
    private void reqCloseReasonList() {
        // The network call runs on the io scheduler and results are delivered on the main thread,
        // so the callbacks can touch dialogs. onStart runs at subscribe time on the clicking
        // thread, before the request.
        TrailApiWrapper.getInstence().getCloseReasonList()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<List<CustomItem>>() {
                    @Override
                    public void onStart() {
                        Utils.showDialog(fragmentActivity);
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onNext(List<CustomItem> mCustomLists) {

                        // Only shows the reasons. The loading dialog is closed later, in
                        // onCompleted.
                        showCloseReasonList(mCustomLists);
                    }
                });
    }

    // 显示关闭原因
    private void showCloseReasonList(List<CustomItem> customList) {
        // Only the first CustomItem is read. Its values are maps: each "id" entry goes to
        // mItemKeys, and each "lable" entry becomes a dialog row. A clicked row position indexes
        // mItemKeys, so the two lists line up only when every map carries both keys.
        List<ItemWithColor> customListTypes = new ArrayList<ItemWithColor>();
        final List<String> mItemKeys = new ArrayList<String>();
        final List<String> mItemValueLabels = new ArrayList<String>();
        CustomItem mCustomItem = customList.get(0);
        // A null first item ends the flow with no dialog, and the status stays unchanged.
        if (mCustomItem == null) {
            return;
        }
        for (int nIndex = 0; nIndex < mCustomItem.getValues().size(); nIndex++) {
            for (String key : (Set<String>) ((Map) mCustomItem.getValues().get(nIndex)).keySet()) {
                // Concatenation turns a number into its Java string form, such as "5.0" or
                // "1.6789E10"; handleKeyNotDot turns that back into an integer string.
                String value = "" + ((Map) mCustomItem.getValues().get(nIndex)).get(key);
                if ("id".equals(key)) {
                    mItemKeys.add(value);
                }
                if ("lable".equals(key)) {
                    mItemValueLabels.add(value);
                    customListTypes.add(new ItemWithColor(value, R.color.dialog_bg_normal));
                }
            }

        }

        final ListDialog mDialog = new ListDialog(fragmentActivity);
        mDialog.setTitleText(fragmentActivity.getResources().getString(
                R.string.select_close_reason_str));
        mDialog.setAdapter(new DialogItemWithColorAdapter(fragmentActivity, customListTypes));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.dismiss();
                // The row position selects the matching id collected above.
                handleUpdateCloseReason(mItemKeys.get(position));
            }
        });
        mDialog.show();
    }

    private void handleUpdateCloseReason(String typeId) {
        final String close_id = handleKeyNotDot(typeId);
        TrailApiWrapper.getInstence().updateCloseReason(trailId, close_id)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TrailInfo>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Utils.showDialog(fragmentActivity);
                    }

                    @Override
                    public void onCompleted() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onNext(TrailInfo trailInfo) {

                        // The returned TrailInfo is ignored. The status change uses the stored
                        // stage, and it runs only if the close-reason save emitted a result; on
                        // error the status is left as it was.
                        updateTrail(mOppoStageInfo);
                    }
                });
    }

    /**
     * Parses through BigDecimal and truncates to a long. For example, "1.6789E10" becomes
     * "16789000000", "5.0" becomes "5", and "2.9" becomes "2". Text that is not a number makes
     * BigDecimal throw NumberFormatException.
     */
    private String handleKeyNotDot(String key) {
        // 处理key，防止形如1.6789E10的值拿不到正确的整数
        BigDecimal bigDec = new BigDecimal(key);
        long temp = bigDec.longValue();
        return temp + "";
    }

    private void updateTrail(final OppoStageInfo stage) {
        // A null stage is ignored silently, with no request and no listener call.
        if (stage != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("status", stage.getStatus() + "");
            params.put("id", trailId);
            // String.valueOf receives the boxed Long, so a null employeeId is sent as the text
            // "null".
            params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
            if (updateTrailRequestResult != null) {
                updateTrailRequestResult.cancle();
                updateTrailRequestResult = null;
            }
            Utils.showDialog(fragmentActivity);
            updateTrailRequestResult = HttpRequestProxy.getInstance().request(TrailInfo.class,
                    R.string.action_updateForMobile_trail, params,
                    new SubRequestCallback<TrailInfo>() {
                        @Override
                        public void success(TrailInfo result) {
                            Utils.dismissDialog();
                            // The listener hears of the change only after the server accepts it,
                            // and it receives the chosen stage, not the returned TrailInfo.
                            if (listener != null) {
                                listener.selListener(stage);
                            }
                        }

                        @Override
                        public void responseError(int errorStatus, String errorMsg) {
                            Utils.dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            Utils.dismissDialog();
                        }
                    }, true);
        }
    }

    /**
     * Callback told which stage was applied after a successful status update.
     */
    public interface SelectItemListener {
        public void selListener(OppoStageInfo item);
    }
}
