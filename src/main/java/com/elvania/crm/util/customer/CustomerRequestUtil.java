/*
 * Sends customer actions (transfer, open to a pool, claim from a pool, delete) and the pool-list
 * query through HttpRequestProxy, and reports each outcome to the caller's Handler as a message
 * carrying one of the REQUEST_* codes. Each action keeps its pending request in its own static
 * field. Starting the same action again cancels the earlier request first, and the matching cancel
 * method cancels and clears it. Customer id lists are joined into one comma-separated parameter by
 * customerListToString. Success messages carry either the result in obj or a Bundle with the id
 * list under KEY_CUSTOMERS; failure messages are empty.
 */
package com.elvania.crm.util.customer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.HighSeaCustomerResult;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.RequestTaskUtil;
import com.elvania.crm.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 提供修改客户，查询等请求的接口<br>
 * 记得在activity或者fragment的onDestroy回调中取消请求
 */
public class CustomerRequestUtil {
    /**
     * These static fields hold at most one pending request per action kind for the whole process,
     * so two screens starting the same action share one slot and the later call cancels the
     * earlier one.
     */
    private static RequestResult<Object> custTransRequestResult;
    private static RequestResult<List<HighSea>> highSeasRequestResult;
    private static RequestResult<Object> custOpenRequestResult;
    private static RequestResult<HighSeaCustomerResult> custClaimRequestResult;
    private static RequestResult<Object> deleteCustomerRequestResult;
    private static RequestTaskUtil<Result> custAllocateRequest;

    /** 转移客户成功 */
    public static final int REQUEST_TRANS_CUST_SUCCESS = -1102;
    /** 转移客户失败 */
    public static final int REQUEST_TRANS_CUST_FAILED = -1103;

    /** 分配客户成功 */
    public static final int REQUEST_ALLOCATE_CUST_SUCCESS = -1104;
    /** 分配客户失败 */
    public static final int REQUEST_ALLOCATE_CUST_FAILED = -1105;

    /** 获取公海列表成功 */
    public static final int REQUEST_HIGHSEAS_SUCCESS = -1106;
    /** 获取公海列表失败 */
    public static final int REQUEST_HIGHSEAS_FAILED = -1107;

    /** 开放客户成功 */
    public static final int REQUEST_OPEN_CUST_SUCCESS = -1108;
    /** 开放客户失败 */
    public static final int REQUEST_OPEN_CUST_FAILED = -1109;

    /** 领取客户成功 */
    public static final int REQUEST_CLAIM_CUST_SUCCESS = -1110;
    /** 领取客户失败 */
    public static final int REQUEST_CLAIM_CUST_FAILED = -1111;

    /** 删除客户成功 */
    public static final int REQUEST_DELETE_CUST_SUCCESS = -1112;
    /** 删除客户失败 */
    public static final int REQUEST_DELETE_CUST_FAILED = -1113;

    /** 消息中客户id列表的key */
    public static final String KEY_CUSTOMERS = "customers";

    /**
     * Joins ids with commas: ["7","9"] builds "7,9," and the last character is cut to give "7,9".
     * A null list returns an empty string, and an empty list leaves the builder empty, so nothing
     * is cut.
     */
    public static String customerListToString(List<String> customers) {
        if (customers == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String value : customers) {
            builder.append(value);
            builder.append(",");
        }
        String result = builder.toString();
        if (!TextUtils.isEmpty(result)) {
            return result.substring(0, result.length() - 1);
        } else {
            return result;
        }
    }

    /**
     * 转移客户
     * 
     * @param handler
     *            handler 发送消息的handler
     * @param customers
     *            customers要转移的客户id列表
     * @param toUserId
     *            toUserId 要转移的目标用户
     * @param fromUserId
     *            fromUserId 原始用户
     * @param isRenter
     *            isRenter 是否是首要负责人
     */
    public static void transferCustomer(final Context context, final Handler handler, final List<String> customers, final String toUserId,
            String fromUserId, boolean isRenter, Long marketContractId) {
        // Cancels any earlier transfer so that only the latest transfer can report back to a
        // handler.
        if (custTransRequestResult != null) {
            custTransRequestResult.cancle();
            custTransRequestResult = null;
        }

        // "customerId" carries the joined ids, "ownerId" the target user, and "CONSTANT_OWNERID"
        // the current owner.
        Map<String, String> params = new HashMap<>();
        params.put("customerId", customerListToString(customers));
        params.put("ownerId", toUserId);
        params.put("CONSTANT_OWNERID", fromUserId);
        int action = R.string.action_updateCustomerOwner; // 普通转移
        // The contract transfer action is chosen only when isRenter is true and marketContractId
        // is above zero; that branch also adds activityId. Because && short-circuits,
        // marketContractId is unboxed only after isRenter passes, so it may be null only when
        // isRenter is false. For example, isRenter true with an id of 0 keeps the normal owner
        // update.
        if (isRenter && marketContractId > 0) {
            action = R.string.action_market_contract_trans;
            params.put("activityId", String.valueOf(marketContractId));
        }
        // The raw Result class is the response type here because success receives the payload as a
        // plain Object and only its arrival is acted on.
        custTransRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, action, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object t) {
                if (handler != null) {
                    // A single id shows the single-item toast. Any other count, including zero,
                    // formats the multi-item string with the list size.
                    if(customers.size() == 1) {
                        Utils.showToast(R.string.customer_transfer_success);
                    }else {
                        Utils.showToast(String.format(context.getResources().getString(R.string.transfer_multi_success), customers.size()));
                    }
                    Message message = handler.obtainMessage(REQUEST_TRANS_CUST_SUCCESS);
                    Bundle bundle = new Bundle();
                    // The cast needs a Serializable list such as ArrayList. The Bundle also
                    // carries toUserId, so the receiver learns the new owner without keeping its
                    // own copy.
                    bundle.putSerializable(KEY_CUSTOMERS, (Serializable) customers);
                    bundle.putString("toUserId", toUserId);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }

            @Override
            public void responseError(int errorCode, String message) {
                if (handler != null) {
                    // Both responseError and serverFailure send the same empty failure code, so
                    // the handler cannot tell a rejected request from a network failure and never
                    // sees the error text.
                    handler.sendEmptyMessage(REQUEST_TRANS_CUST_FAILED);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                if (handler != null) {
                    handler.sendEmptyMessage(REQUEST_TRANS_CUST_FAILED);
                }
            }

        }, true);
    }

    /**
     * 取消转移客户
     */
    public static void cancelTransferCustomer() {
        // Does nothing when no transfer is pending. Clearing the field means the next
        // transferCustomer call finds nothing to cancel.
        if (custTransRequestResult != null) {
            custTransRequestResult.cancle();
            custTransRequestResult = null;
        }
    }

    /**
     * 
     * 请求所有的公海
     * 
     * @param handler
     * @param fromUserId
     */
    public static void listAllHighSeas(final Context context, final Handler handler, final String fromUserId) {
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("CONSTANT_OWNERID", fromUserId);
        // TypeToken keeps the generic Result<List<HighSea>> type at runtime, so the response can
        // be parsed into HighSea objects; a raw class literal would lose the element type.
        Type type = new TypeToken<Result<List<HighSea>>>() {
        }.getType();
        highSeasRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_highSeas_listPool, params,
                new SubRequestCallback<List<HighSea>>() {

                    @Override
                    public void success(List<HighSea> t) {
                        if (handler == null) {
                            return;
                        }
                        // The pool list goes in msg.obj rather than a Bundle, so the receiver
                        // casts obj to List<HighSea>.
                        handler.obtainMessage(REQUEST_HIGHSEAS_SUCCESS, t).sendToTarget();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_HIGHSEAS_FAILED);
                    }
                    
                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_HIGHSEAS_FAILED);
                    }
                }, true);
    }

    /**
     * 取消请求所有的公海列表
     */
    public static void cancelListAllHighSeas() {
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }
    }

    /**
     * 
     * 开放客户
     * 
     * @param handler
     * @param customers
     * @param poolId
     * @param fromUserId
     */
    public static void openCustomer(final Context context, final Handler handler, final List<String> customers, final String poolId, String fromUserId) {
        // Cancels any earlier open request, so a repeated call replaces it instead of running
        // both.
        if (custOpenRequestResult != null) {
            custOpenRequestResult.cancle();
            custOpenRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        // Opening sends the joined ids as "id" together with the current owner. poolId is not sent
        // and is only echoed back in the success Bundle.
        params.put("id", customerListToString(customers));
        params.put("CONSTANT_OWNERID", fromUserId);

        custOpenRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_highSeas_moveCustFromCommon, params,
                new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        if (handler == null) {
                            return;
                        }
                        // This uses the same toast choice as a transfer: one id gives the
                        // single-item text, and any other count gives the formatted multi-item
                        // text.
                        if(customers.size() == 1) {
                            Utils.showToast(R.string.open_single_success);
                        }else {
                            Utils.showToast(String.format(context.getResources().getString(R.string.open_multi_success), customers.size()));
                        }
                        Message message = handler.obtainMessage(REQUEST_OPEN_CUST_SUCCESS);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(KEY_CUSTOMERS, (Serializable) customers);
                        // Receivers read KEY_CUSTOMERS and "poolId" from this Bundle to learn
                        // which customers moved and to which pool.
                        bundle.putString("poolId", poolId);
                        message.setData(bundle);
                        message.sendToTarget();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_OPEN_CUST_FAILED);
                    }
                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_OPEN_CUST_FAILED);
                    }
                }, true);
    }

    /**
     * 
     * 取消开放客户
     */
    public static void cancelOpenCustomer() {
        // Does nothing when no open request is pending, so it can be called unconditionally on
        // teardown.
        if (custOpenRequestResult != null) {
            custOpenRequestResult.cancle();
            custOpenRequestResult = null;
        }
    }

    /**
     * 
     * 领取客户
     * 
     * @param handler
     * @param customers
     * @param poolId
     */
    public static void claimCustomer(final Context context, final Handler handler, List<String> customers, String poolId) {
        if (custClaimRequestResult != null) {
            custClaimRequestResult.cancle();
            custClaimRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        // Claiming sends a fixed type "0", the joined ids as "custIds" and the poolId; unlike the
        // other actions, no owner parameter is added.
        params.put("type", "0");
        params.put("custIds", customerListToString(customers));
        params.put("poolId", poolId);

        // HighSeaCustomerResult is given as the response class, so success receives the parsed
        // object directly instead of a Result wrapper.
        custClaimRequestResult = HttpRequestProxy.getInstance().request(HighSeaCustomerResult.class, R.string.action_highSeas_setCustomerHead, params,
                new SubRequestCallback<HighSeaCustomerResult>() {

                    @Override
                    public void success(HighSeaCustomerResult t) {
                        if (handler == null) {
                            return;
                        }
                        // The parsed claim result is passed in msg.obj; the claimed id list is not
                        // echoed back, so receivers must rely on the result object.
                        handler.obtainMessage(REQUEST_CLAIM_CUST_SUCCESS, t).sendToTarget();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_CLAIM_CUST_FAILED);
                    }
                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_CLAIM_CUST_FAILED);
                    }
                }, true);
    }

    /**
     * 
     * 取消领取客户
     */
    public static void cancelClaimCustomer() {
        // Does nothing when no claim is pending.
        if (custClaimRequestResult != null) {
            custClaimRequestResult.cancle();
            custClaimRequestResult = null;
        }
    }

    /**
     * 
     * 删除客户
     * 
     * @param handler
     * @param customers
     */
    public static void deleteCustomer(final Context context, final Handler handler, final List<String> customers, String fromUserId) {
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        // Deletion uses the same "id" and "CONSTANT_OWNERID" keys as openCustomer.
        params.put("id", customerListToString(customers));
        params.put("CONSTANT_OWNERID", fromUserId);

        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_deleteCustomer, params,
                new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object result) {
                        if (handler == null) {
                            return;
                        }
                        Message message = handler.obtainMessage(REQUEST_DELETE_CUST_SUCCESS);
                        Bundle bundle = new Bundle();
                        // Only the id list goes into the Bundle, under KEY_CUSTOMERS. No toast is
                        // shown for deletion, unlike transfer and open.
                        bundle.putSerializable(KEY_CUSTOMERS, (Serializable) customers);
                        message.setData(bundle);
                        message.sendToTarget();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_DELETE_CUST_FAILED);
                    }
                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(REQUEST_DELETE_CUST_FAILED);
                    }
                }, true);
    }

    /**
     * 
     * 取消删除客户
     */
    public static void cancelDeleteCustomer() {
        // Does nothing when no delete is pending. Clearing the field leaves the slot empty for the
        // next deleteCustomer call.
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
    }

}
