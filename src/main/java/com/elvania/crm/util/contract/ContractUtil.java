/*
 * Holds contract helpers for a CRM Android app: status-code-to-label lookups, permission-checked
 * launches of the edit, contacts and attachment screens, and confirm-then-delete flows for
 * contracts and payment records. Each delete flow shows a ConfirmDialog and, on confirm, sends a
 * request through HttpRequestProxy; a successful request is announced by a broadcast carrying the
 * removed object so screens can update. Static fields keep state shared across screens: the
 * pending contract-delete request, lazily created attachment and product lists, and server-loaded
 * status labels and approval switch values. Those server values come from two RxJava loaders whose
 * subscriptions replace any earlier one still running.
 */
package com.elvania.crm.util.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.internal.LinkedTreeMap;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.contract.ContractAttachmentActivity;
import com.elvania.crm.activity.contract.ContractCreatActivity;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ContractApiWrapper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ContractUtil {
    /**
     * Contract status codes 1 to 11; getCheckStatus maps each one to a localized label.
     */
    public static final int DRAFT = 1, APPROVALING_NEW = 2, APPROVALING_ABOLISH = 3, APPROVALING_TERMINATE = 4,
            EXECUTING = 5, APPROVALING_MODIFY = 6, ABOLISHED = 7, TERMINATED = 8, REJECTED = 9, EXPIRE_CLOSE = 10,
            DELETED = 11;

    /**
     * Created on first call to getContractAttachment and then shared by every caller until the
     * process ends.
     */
    private static ArrayList<WorkReportAttachment> workReportAttachments;
    private static ArrayList<OppoProduct> oppoProdcutLists;
    /**
     * Kept static so a new delete can cancel the request still pending from an earlier one.
     */
    public static RequestResult<Object> deleteContractRequestResult;

    /**
     * Status id to server label, filled and merged by getContractCheckStatus; null until its first
     * response arrives.
     */
    public static HashMap<Integer, String> map;

    /**
     * Picks the label only from the switch on the constants above; any code outside 1 to 11 falls
     * back to the draft label, so 0 or 12 both read as draft.
     */
    public static String getCheckStatus(int type) {
        String tempName = "";
        if (map != null) {
            tempName = map.get(type);
        }
        String name;
        switch (type) {
        case ContractUtil.DRAFT:
            name = MainApplication.getInstance().getString(R.string.approval_status_draft);
            break;
        case ContractUtil.APPROVALING_NEW:
            name = MainApplication.getInstance().getString(R.string.approval_status_ing_new);
            break;
        case ContractUtil.APPROVALING_ABOLISH:
            name = MainApplication.getInstance().getString(R.string.approval_status_ing_abolish);
            break;
        case ContractUtil.APPROVALING_TERMINATE:
            name = MainApplication.getInstance().getString(R.string.approval_status_ing_terminate);
            break;
        case ContractUtil.EXECUTING:
            name = MainApplication.getInstance().getString(R.string.approval_status_Executing);
            break;
        case ContractUtil.APPROVALING_MODIFY:
            name = MainApplication.getInstance().getString(R.string.approval_status_ing_modify);
            break;
        case ContractUtil.ABOLISHED:
            name = MainApplication.getInstance().getString(R.string.approval_status_abolished);
            break;
        case ContractUtil.TERMINATED:
            name = MainApplication.getInstance().getString(R.string.approval_status_terminated);
            break;
        case ContractUtil.REJECTED:
            name = MainApplication.getInstance().getString(R.string.approval_status_rejected);
            break;
        case ContractUtil.EXPIRE_CLOSE:
            name = MainApplication.getInstance().getString(R.string.approval_status_expire_close);
            break;
        case ContractUtil.DELETED:
            name = MainApplication.getInstance().getString(R.string.approval_status_deleted);
            break;
        default:
            name = MainApplication.getInstance().getString(R.string.approval_status_draft);
            break;
        }
        return name;
    }

    /**
     * 合同收/付款状态
     * @param status
     * @return
     */
    public static String getPayType(String status){
        // Stays empty for any status other than "1" to "4"; status must not be null, because a
        // Java switch on a null String throws NullPointerException.
        String result = "";
        switch (status){
        case "1":
            result = MainApplication.getInstance().getString(R.string.approval_not_commit);
            break;
        case "2":
            result = MainApplication.getInstance().getString(R.string.approval_not_approval);
            break;
        case "3":
            result = MainApplication.getInstance().getString(R.string.approval_approvaling);
            break;
        case "4":
            result = MainApplication.getInstance().getString(R.string.approval_success);
            break;
        }
        return  result;
    }

    /**
     * 编辑
     *
     * @param context
     * @param contractId
     */
    public static void editContract(final Context context, String contractId) {
        // Checks the current user's update right on Contract before anything opens; without it
        // only a toast is shown.
        if (!DataUtils.isPrivileged("Contract", "update", DataUtils.getUserId())) {
            Utils.showToast("你没有编辑合同权限，请联系管理员！");
            return;
        }

        // isEdit with the id puts the create screen in edit mode for this contract.
        Intent intent = new Intent(context, ContractCreatActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("id", contractId);
        // context must be a FragmentActivity or this cast throws; its result returns with request
        // code 9040.
        intent.putExtra("module", Common.Module.CONTRACT.getName());
        ((FragmentActivity) context).startActivityForResult(intent, 9040);
    }

    /**
     * 删除
     *
     * @param context
     * @param contractInfo
     */
    public static void deleteContract(final Context context, final ContractInfo contractInfo
            , final Long employeeId, final OperationListener listener) {
        if (!DataUtils.isPrivileged("Contract", "delete", DataUtils.getUserId())) {
            Utils.showToast("你没有删除合同权限，请联系管理员！");
            return;
        }

        // A null contract does nothing, and no dialog is shown.
        if (contractInfo != null) {
            final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) context);
            confirmDialog.setMessageText(context.getResources().getString(R.string.contract_tip_del_message));
            confirmDialog.setShowConfirm(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // The dialog is dismissed first so the loading dialog shown by deleteHttp is
                    // not left behind it.
                    deleteHttp(contractInfo, context, employeeId, listener);
                }
            });
            confirmDialog.show();
        }
    }

    private static void deleteHttp(final ContractInfo contractInfo, final Context context
            , final Long employeeId, final OperationListener listener) {
        // Cancels a delete still pending from an earlier call, so at most one is in flight and
        // only the latest one's callback runs.
        if (deleteContractRequestResult != null) {
            deleteContractRequestResult.cancle();
            deleteContractRequestResult = null;
        }

        Utils.showDialog((FragmentActivity) context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", contractInfo.getId() + "");
        // The owner id is sent as text; a null employeeId becomes the string "null".
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        deleteContractRequestResult = HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_contract_delete, map, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        // Any exception thrown while announcing the delete shows the failure toast
                        // instead, although the server has already deleted the contract.
                        try {
                            Utils.showToast(R.string.contract_delete_success);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", contractInfo);
                            Intent intent = new Intent();
                            // Screens listening on this local action get the removed ContractInfo
                            // under the key "data".
                            intent.setAction("com.action.contract.info.remove");
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            if (listener != null) {
                                listener.successful();
                            }
                        } catch (Exception e) {
                            Utils.showToast(R.string.contract_delete_fail);
                        } finally {
                            // The loading dialog is dismissed on every path: success, failure
                            // inside success, response error and server failure.
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * 合同转移
     *
     * @param context
     */
    public static void transferContract(final Context context,
                                        List<ContractInfo> transferContractInfos,
                                        List<ContractInfo> cannotTransferContractInfos, Long id, boolean showDialog) {
        //权限判断
        if (!DataUtils.isPrivileged("Contract", "transfer", DataUtils.getUserId())) {
            Utils.showToast("你没有转移合同权限，请联系管理员！");
            return;
        }

        // transferContractInfos must not be null; it is emptied and then refilled with the
        // contracts that pass the owner check below.
        transferContractInfos.clear();
        if (cannotTransferContractInfos != null) {
            // selectTotal counts every selected contract; despite its name, cantTransfer counts
            // those that pass the owner check and are added for transfer.
            int selectTotal = cannotTransferContractInfos.size();
            int cantTransfer = 0;
            for (ContractInfo contractInfo : cannotTransferContractInfos) {
                // With status filter "60" a contract passes when its owner is any employee in the
                // list's selected-employee filter; otherwise its owner must equal id.
                if ("60".equals(ContractListActivity.selContractStatus)) {
                    //1.在整个合同库中,筛选负责人为原负责人
                    int loginSize = ContractListActivity.selEmpList.size();
                    for (int i = 0; i < loginSize; i++) {
                        if (contractInfo.getOwnerId().equals(ContractListActivity.selEmpList.get(i).getUserId())) {
                            ++cantTransfer;
                            transferContractInfos.add(contractInfo);
                            // Ids are appended to the list screen's shared set, which this method
                            // never clears.
                            ContractListActivity.transferContractIds.add(contractInfo.getId() + "");
                        }
                    }
                } else {
                    if (contractInfo.getOwnerId().equals(id)) {
                        ++cantTransfer;
                        transferContractInfos.add(contractInfo);
                        ContractListActivity.transferContractIds.add(contractInfo.getId() + "");
                    }
                }
            }

            // Worked example: 5 selected, 3 owned by id gives cantTransfer = 3 and canTransfer =
            // 2, which takes the partial branch with arguments (5, 3).
            int canTransfer = selectTotal - cantTransfer;
            //说明有可转移的合同
            if (canTransfer != selectTotal) {
                if (showDialog) {
                    String noTransferNotice = "";
                    // Every selected contract passed, so the message reports only the total.
                    if (canTransfer == 0) {
                        noTransferNotice = String.format(context.getResources().getString(R.string.contract_transfer_all), selectTotal);
                    } else {
                        noTransferNotice = String.format(context.getResources().getString(R.string.contract_transfer_part), selectTotal, cantTransfer);
                    }

                    final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) context);
                    confirmDialog.setMessageText(noTransferNotice);
                    confirmDialog.setShowConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            toContactsActivity(context);
                        }
                    });
                    confirmDialog.show();
                } else {
                    // Without a dialog the contact picker opens right away.
                    toContactsActivity(context);
                }
            } else {
                //全部不能转
                Utils.showToast(String.format(context.getResources().getString(R.string.contract_transfer_no_permission), canTransfer));
            }
        }
    }

    private static void toContactsActivity(Context context) {
        // Clears the list screen's shared search holder before the picker opens.
        ContractListActivity.searchDataSetHolder.clear();
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CONTRACT.getValue());
        intent.putExtra("radio", true);
        // Opens the contact picker in single-choice mode, loading from the network; the chosen new
        // owner comes back under request code 911.
        intent.putExtra("is_load_data_from_net", true);
        ((FragmentActivity) context).startActivityForResult(intent, 911);
    }

    public static ArrayList<WorkReportAttachment> getContractAttachment() {
        if (workReportAttachments == null) {
            workReportAttachments = new ArrayList<WorkReportAttachment>();
        }
        return workReportAttachments;
    }

    /**
     * Same lazy shared-list pattern as getContractAttachment, for opportunity products.
     */
    public static ArrayList<OppoProduct> getOppoProduct() {
        if (oppoProdcutLists == null) {
            oppoProdcutLists = new ArrayList<OppoProduct>();
        }
        return oppoProdcutLists;
    }

    public static void showDeletePayment(final Context context, final PaymentItem paymentItem) {
        // The prompt text depends on the payment type; for any type other than plan, actual or
        // invoicing it stays empty, yet the dialog still offers delete.
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) context);
        String title = "";
        if (paymentItem.getPaymentType() == PaymentItem.PLAN) {
            title = context.getString(R.string.contract_delete_payment_plan_tip);
        } else if (paymentItem.getPaymentType() == PaymentItem.ACTUAL) {
            title = context.getString(R.string.contract_delete_payment_actual_tip);
        } else if (paymentItem.getPaymentType() == PaymentItem.INVOICING) {
            title = context.getString(R.string.contract_delete_payment_invoicing_tip);
        }
        confirmDialog.setMessageText(title);
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deletePayment(context, paymentItem);
            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }

    public static void deletePayment(final Context context, final PaymentItem paymentItem) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", paymentItem.getId() + "");
        // Stays 0 when the payment type matches none of the three known kinds.
        int actionId = 0;
        if (paymentItem.getPaymentType() == PaymentItem.PLAN) {
            actionId = R.string.action_contract_delete_payment_plan;
        } else if (paymentItem.getPaymentType() == PaymentItem.ACTUAL) {
            actionId = R.string.action_contract_delete_payment_actual;
        } else if (paymentItem.getPaymentType() == PaymentItem.INVOICING) {
            actionId = R.string.action_contract_delete_payment_invoicing;
        }

        // Unlike deleteHttp there is no loading dialog, no cancellation of an earlier request, and
        // errors are ignored in silence.
        HttpRequestProxy.getInstance().request(Object.class, actionId, map, new SubRequestCallback<Object>() {

            @Override
            public void success(Object object) {
                Intent intent = new Intent();
                intent.setAction("com.action.contract.payment.remove");
                // Receivers read the removed PaymentItem under the key "data".
                intent.putExtra("data", paymentItem);
                intent.setPackage(context.getPackageName());
                // This uses the context's own sendBroadcast, not LocalBroadcastManager. Only
                // receivers registered through a context in this app's package receive it.
                context.sendBroadcast(intent);
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
            }

            @Override
            public void serverFailure(RetrofitError e) {
            }

        }, true);
    }

    /**
     * Starts the attachment screen with the given list and flags.
     */
    public static void toContractAttachmentActivity(Fragment fragment,
                                                    FragmentActivity context, ArrayList<WorkReportAttachment> attachments,
                                                    int requestCode, boolean editable, boolean isFromRelatedInfo) {
        Intent intent = new Intent(context, ContractAttachmentActivity.class);
        intent.putExtra("attachments", attachments);
        intent.putExtra("editable", editable);
        intent.putExtra("isFromRelatedInfo", isFromRelatedInfo);
        // Starting from the fragment sends the result to the fragment's own onActivityResult
        // instead of the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Raw status rows from the latest getContractCheckStatus response, replaced as a whole on each
     * response.
     */
    public static ArrayList<LinkedTreeMap<String, Object>> mList;
    /**
     * 合同审批状态
     */
    private static Subscription getContractCheckStatusSubscription;

    /**
     * Loads contract status labels from the server into map and mList.
     */
    public static void getContractCheckStatus(CompositeSubscription mCompositeSubscription) {
        // Drops a still-running earlier load so only one response writes the shared map at a time.
        if (getContractCheckStatusSubscription != null && !getContractCheckStatusSubscription.isUnsubscribed()) {
            getContractCheckStatusSubscription.unsubscribe();
        }
        getContractCheckStatusSubscription = ContractApiWrapper.getInstance().getContractCheckStatus(null).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object data) {
                // Gson parses untyped JSON arrays into ArrayLists of LinkedTreeMap.
                ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>) data;

                // map is created once and then merged into, never cleared: an id seen before gets
                // its label overwritten, and ids absent from a new response keep their old labels.
                if (map == null) {
                    map = new HashMap<>();
                }
                mList = list;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        LinkedTreeMap<String, Object> checkStatusMap = list.get(i);
                        // Gson stores untyped JSON numbers as Double, so an id of 5 arrives as 5.0
                        // and is cast to int 5 before use as a key.
                        double statusId = (double) checkStatusMap.get("id");
                        String label = (String) checkStatusMap.get("label");
                        map.put((int) statusId, label);
                    }
                }
            }
        });
        // A null composite is allowed here; the subscription is then only reachable through the
        // static field.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.add(getContractCheckStatusSubscription);
        }
    }

    /**
     * Kept public and static so a new load can cancel a pending one.
     */
    public static Subscription getCheckApprovelSubscription;
    /** 合同审批小开关 */
    public static String mApprovelStates;
    /**
     * 小开关
     * @param mCompositeSubscription
     */
    public static void loadCheckApproval(CompositeSubscription mCompositeSubscription) {
        // Drops a still-running earlier load before starting a new one.
        if (getCheckApprovelSubscription != null && !getCheckApprovelSubscription.isUnsubscribed()) {
            getCheckApprovelSubscription.unsubscribe();
        }
        getCheckApprovelSubscription = ContractApiWrapper.getInstance().getCheckApproval(null).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the switch is set to "N" after the error toast, so readers see a
                // definite value rather than null.
                ApprovalUtils.showExceptionToast(e, false);
                mApprovelStates = "N";
            }

            @Override
            public void onNext(String data) {
                mApprovelStates = data;
            }
        });
        // Unlike getContractCheckStatus, this has no null check, so callers must pass a non-null
        // composite.
        mCompositeSubscription.add(getCheckApprovelSubscription);
    }
}
