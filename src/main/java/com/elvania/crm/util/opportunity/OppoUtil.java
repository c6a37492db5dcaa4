/*
 * Static helpers for the opportunity screens. Each action first checks a privilege through
 * DataUtils, and shows a toast and stops when the privilege is missing. It then either starts
 * another activity for a result or sends an HTTP request. delDialog leads to deleteHttp after
 * confirmation. transferOppo only opens a contact picker, and the transfer request itself is
 * oppoToTransferHttp. Both requests send a local "com.action.oppo.info.remove" broadcast on
 * success carrying an OppoInfo under "data", and each keeps its pending request in a static field
 * so that a new call cancels the old one. The remaining methods format amounts and join employee
 * lists into strings.
 */
package com.elvania.crm.util.opportunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.opportunity.OppoSelectProductActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoUtil {
    /**
     * Handle of the delete request in flight, shared by every caller; deleteHttp cancels and
     * replaces it, so starting a second delete abandons the first.
     */
    public static RequestResult<Object> deleteCustomerRequestResult;
    /**
     * Same role for transfer requests, managed by oppoToTransferHttp.
     */
    public static RequestResult<Object> moveRequestResult;

    /**
     * 删除
     */
    public static void delDialog(final OppoInfo oppoInfo, final Context mContext, final Long employeeId, final OperationListener listener) {
        // The privilege is checked for the logged-in user from DataUtils, not for employeeId,
        // which only goes on to the request as its owner id. The check runs before the null test,
        // so a user without the right sees the toast even when oppoInfo is null.
        if (!DataUtils.isPrivileged("Opportunity", "delete", DataUtils.getUserId())) {
            Utils.showToast("没有删除权限");
            return;
        }
        if (oppoInfo == null)
            return;
        // mContext must be a FragmentActivity; any other Context fails here with a
        // ClassCastException.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setMessageText(mContext.getResources().getString(R.string.oppo_tip_del_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts only from the confirm button; closing the dialog any other
                // way deletes nothing.
                confirmDialog.dismiss();
                deleteHttp(oppoInfo, mContext, employeeId, listener);
            }
        });
        confirmDialog.show();
    }

    /**
     * 删除http
     */
    public static void deleteHttp(final OppoInfo oppoInfo, final Context mContext, final Long currentUserId, final OperationListener listener) {
        // Cancelling the previous handle before issuing the new request keeps at most one delete
        // tracked in the static field.
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        Utils.showDialog(((FragmentActivity) mContext));
        Map<String, String> params = new HashMap<>();
        // The id is sent as text, so a null id becomes the string "null".
        params.put("id", "" + oppoInfo.getId());
        // CONSTANT_OWNERID carries the user id given by the caller; delDialog passes its
        // employeeId here.
        params.put("CONSTANT_OWNERID", String.valueOf(currentUserId));
        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_oppo_del, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object obj) {

                // Any exception thrown while toasting, broadcasting or in listener.successful()
                // turns this into a failure toast after the server has reported success; finally
                // closes the progress dialog in both cases.
                try {
                    Utils.showToast(R.string.oppo_del_success);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", oppoInfo);
                    Intent data = new Intent();
                    // Receivers registered with LocalBroadcastManager for this action get the
                    // deleted OppoInfo under the "data" extra; the broadcast goes out before the
                    // listener is notified.
                    data.setAction("com.action.oppo.info.remove");
                    data.putExtras(bundle);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
                    if (listener != null) {
                        listener.successful();
                    }
                } catch (Exception e) {
                    Utils.showToast(R.string.oppo_del_fail);
                } finally {
                    Utils.dismissDialog();
                }
            }

            // Both failure paths only close the progress dialog; no toast is shown and the
            // listener is not called.
            @Override
            public void responseError(int statusCode, String message) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, true);
    }

    /**
     * 编辑商机
     */
    public static void editOppo(Context mContext, boolean isEdit, String id, Long currentUserId) {
        // The privilege comes from the logged-in user in DataUtils.
        if (!DataUtils.isPrivileged("Opportunity", "update", DataUtils.getUserId())) {
            Utils.showToast("没有编辑权限");
            return;
        }
        // OppoCreatActivity receives isEdit, the id as a string and the module name; its result
        // arrives in the caller's onActivityResult under request code 9030, which must match
        // there.
        Intent intent = new Intent(mContext, OppoCreatActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("id", id);
        intent.putExtra("module", Common.Module.opportunity.getName());
        ((FragmentActivity) mContext).startActivityForResult(intent, 9030);
    }


    /**
     * 转移
     */
    public static void transferOppo(Context mContext, OppoInfo oppoInfo, Long currentUserId) {
        if (!DataUtils.isPrivileged("Opportunity", "transfer", DataUtils.getUserId())) {
            Utils.showToast("没有转移权限");
            return;
        }
        // The contact picker gets the module value (editOppo and toAddProduct pass the name
        // instead), the radio flag and the whole OppoInfo; the chosen contacts come back to the
        // caller under request code 9014.
        Intent custIntent = new Intent(mContext, ContactsActivity.class);
        custIntent.putExtra("module", Common.Module.opportunity.getValue());
        custIntent.putExtra("radio", true);
        custIntent.putExtra("data", oppoInfo);
        ((FragmentActivity) mContext).startActivityForResult(custIntent, 9014);
    }

    /**
     * 转移 HTTP
     */
    public static void oppoToTransferHttp(final Context mContext, final String oppoId, Long currentUserId, String receiveIds, final OperationListener operationListener) {
        // Same single-request rule as deleteHttp, using moveRequestResult.
        if (moveRequestResult != null) {
            moveRequestResult.cancle();
            moveRequestResult = null;
        }
        Utils.showDialog(((FragmentActivity) mContext));
        Map<String, String> params = new HashMap<String, String>();
        params.put("ownerId", receiveIds);
        // currentUserId is concatenated, so null is sent as "null".
        params.put("CONSTANT_OWNERID", "" + currentUserId);
        params.put("oppoId", oppoId);
        moveRequestResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_oppo_move, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object result) {
                // Unlike deleteHttp, the dialog is closed and the listener notified before the
                // broadcast, and nothing here is wrapped in try/catch.
                Utils.dismissDialog();
                Utils.showToast(R.string.oppo_tip_translate_success);
                if (operationListener != null)
                    operationListener.successful();
                // The broadcast carries a fresh OppoInfo built from the id alone, so receivers get
                // only its id; Long.valueOf throws NumberFormatException here if oppoId is not a
                // decimal number.
                OppoInfo oppoInfo = new OppoInfo(Long.valueOf(oppoId));
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", oppoInfo);
                Intent data = new Intent();
                data.setAction("com.action.oppo.info.remove");
                data.putExtras(bundle);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(data);
            }

            // Failure paths only close the progress dialog.
            @Override
            public void responseError(int statusCode, String message) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, true);
    }


    //查看详情，跳转到商机详情
    public static void oppoToDetail(Context mContext, Long currentUserId, OppoInfo oppoInfo) {
        // This check uses the currentUserId argument, whereas the other actions ask DataUtils for
        // the logged-in user.
        if (!DataUtils.isPrivileged("Opportunity", "detail", currentUserId)) {
            Utils.showToast("没有查看详情权限");
            return;
        }
        // A null oppoInfo ends the call silently after the privilege check.
        if (oppoInfo != null) {
            // Opened with startActivity, so no result comes back; the id travels as a string and
            // the customer name under "name".
            Intent intent = new Intent(mContext, OppoHomePageActivity.class);
            intent.putExtra("id", "" + oppoInfo.getId());
            intent.putExtra("name", oppoInfo.getCustName());
            mContext.startActivity(intent);
        }
    }

    /**
     * Rounds to two decimals half-up, then groups thousands: 1234.565 becomes 1234.57 and then
     * "1,234.57", and null returns "0.00". The "0" test matches only a zero of scale zero, but any
     * other zero such as 0.00 still formats to "0.00". DecimalFormat uses the default locale's
     * separators.
     */
    public static String numberFormat(BigDecimal bigDecimal, String oppoQuoted) {
        if (bigDecimal == null || "0".equals(bigDecimal.toString()))
            return "0.00";
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        double number = bigDecimal.doubleValue();
        DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
        return decimalFormat.format(number);
    }


    /**
     * 新增商品
     */
    public static void toAddProduct(Activity mActivity, Long oppoId) {
        // Guarded by the Product add privilege rather than an Opportunity one; the id is put as a
        // Long, unlike the string ids of the other screens, and the result returns under request
        // code 9011.
        if (!DataUtils.isPrivileged("Product", "add", DataUtils.getUserId())) {
            Utils.showToast("没有查看详情权限");
            return;
        }
        Intent intent = new Intent(mActivity, OppoSelectProductActivity.class);
        intent.putExtra("id", oppoId);
        intent.putExtra("module", Common.Module.opportunity.getName());
        mActivity.startActivityForResult(intent, 9011);
    }

    /**
     * 获取负责人ID拼接
     */
    public static String getQueryOwnerIds(List<Employee> employees) {
        // Joins user ids with commas: users 3 and 7 give "3,7," and the trailing comma is cut to
        // "3,7"; a null or empty list yields "".
        String queryNames = "";
        if (employees != null && employees.size() > 0) {
            for (Employee employee : employees) {
                queryNames += employee.getUserId() + ",";
            }
            if (StringUtils.hasLength(queryNames) && queryNames.length() > 1) {
                queryNames = queryNames.substring(0, queryNames.length() - 1);
            }
        }
        return queryNames;
    }

    /**
     * 获取名字拼接
     */
    public static String getEmployeesName(List<Employee> departUsers) {
        // Adds the separator only once a name is already present, so null entries leave no empty
        // slot: [A, null, B] gives "A,B". departUsers itself must not be null.
        String names = "";
        Employee employee = null;
        for (int i = 0; i < departUsers.size(); i++) {
            employee = departUsers.get(i);
            if (employee != null) {
                if (names.length() > 0) {
                    names = names.concat(",");
                }
                names = names.concat(employee.getDisplayName());
            }
        }
        return names;
    }

}
