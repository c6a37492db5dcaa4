/*
 * Turns calls from the market-activity analysis web page into native screen launches. Each public
 * handler reads the first element of the JSON argument array and copies the activity title, the
 * activity id and two fixed source flags onto an Intent through getActCommonParams. It then maps
 * selected keys into filter objects, or into a single reqParamsKey/reqParamsValue pair, starts the
 * target list screen and answers the JavaScript callback with "success". Most handlers finish
 * through marketActCommJumpParams, which also applies an enter animation, while
 * handleTrailAnalysis starts its screen directly without it.
 */
package com.elvania.crm.mvp.market.JsCall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.mvp.market.view.activity.SignInH5Activity;
import com.elvania.crm.mvp.market.view.activity.TrailH5Activity;

import common.info.FilterReqParamsInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsToJavaJump {

    /**
     * 市场活动分析下的【跟踪记录】
     */
    public void handleTrailAnalysis(JSONArray args, Activity currentAct, CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent(currentAct, TrailH5Activity.class);
        // args.getJSONObject(0) throws JSONException when the array is empty or its first element
        // is not an object, so nothing below runs in that case.
        JSONObject jsonObject = args.getJSONObject(0);
        getActCommonParams(intent, jsonObject);
        List<FilterReqParamsInfo> filterList = new ArrayList<>();
        // A key becomes a filter only when it is present and its value's text is non-empty. The
        // value is sent as its string form, so a number or array arrives as text. Each key carries
        // its own type; for example, status is TEXT here but COMBOBOX in the sign-in handler.
        if (jsonObject.has("status") && !TextUtils.isEmpty(jsonObject.get("status").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "status", Common.CustomItemType.TEXT.getValue());
            filterList.add(filterReqParamsInfo);
        }
        if (jsonObject.has("closeReason") && !TextUtils.isEmpty(jsonObject.get("closeReason").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "closeReason", Common.CustomItemType.COMBOBOX.getValue());
            filterList.add(filterReqParamsInfo);
        }
        if (jsonObject.has("district") && !TextUtils.isEmpty(jsonObject.get("district").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "district", Common.CustomItemType.LINKAGE.getValue());
            filterList.add(filterReqParamsInfo);
        }
        if (jsonObject.has("city") && !TextUtils.isEmpty(jsonObject.get("city").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "city", Common.CustomItemType.TEXT.getValue());
            filterList.add(filterReqParamsInfo);
        }
        // queryOwnerIds is passed as its own extra rather than as a filter entry.
        if (jsonObject.has("queryOwnerIds") && !TextUtils.isEmpty(jsonObject.get("queryOwnerIds").toString())) {
            intent.putExtra("queryOwnerIds", jsonObject.get("queryOwnerIds").toString());
        }
        if (jsonObject.has("source") && !TextUtils.isEmpty(jsonObject.get("source").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "source", Common.CustomItemType.COMBOBOX.getValue());
            filterList.add(filterReqParamsInfo);
        }
        // The list is always put here, so with no matching keys the extra is "[]". Each entry is
        // rendered by FilterReqParamsInfo's own toString.
        intent.putExtra("filters", filterList.toString());
        // Started without the enter animation that marketActCommJumpParams applies, then success
        // is reported to the page.
        currentAct.startActivity(intent);
        callbackContext.success("success");
    }


    /**
     * 封装FilterReqParamsInfo数据
     */
    private FilterReqParamsInfo encapsulateFilterData(JSONObject jsonObject, String filter, String filterType) throws JSONException {
        // Builds one filter entry: filter is the JSON key, type is the item type passed in, and
        // values is the key's value as text. Callers check that the key exists first, because get
        // throws JSONException for a missing key.
        FilterReqParamsInfo reqParamsInfo = new FilterReqParamsInfo();
        reqParamsInfo.setFilter(filter);
        reqParamsInfo.setType(filterType);
        reqParamsInfo.setValues(jsonObject.get(filter).toString());
        return reqParamsInfo;
    }

    /**
     * 市场活动分析下的客户跳转---跳转到客户列表页面
     */
    public void handleActCustomerAnalysis(JSONArray args, Activity currentAct, CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent(currentAct, CustomerListActivity.class);
        JSONObject jsonObject = args.getJSONObject(0);
        getActCommonParams(intent, jsonObject);
        // All four checks write the same two extras, so when several keys are present the last one
        // checked wins. With transferedFromLeads and transferedIntoOpps both set, reqParamsKey
        // ends as transferedIntoOpps. Only presence is checked, and transferedFromLeads always
        // sends "true" whatever its JSON value is.
        if (jsonObject.has("transferedFromLeads")) {
            intent.putExtra("reqParamsKey", "transferedFromLeads");
            intent.putExtra("reqParamsValue", "true");
        }
        if (jsonObject.has("customerExistsBefore")) {
            intent.putExtra("reqParamsKey", "customerExistsBefore");
            intent.putExtra("reqParamsValue", jsonObject.get("customerExistsBefore").toString());
        }
        if (jsonObject.has("transferedIntoContracts")) {
            intent.putExtra("reqParamsKey", "transferedIntoContracts");
            intent.putExtra("reqParamsValue", jsonObject.get("transferedIntoContracts").toString());
        }
        if (jsonObject.has("transferedIntoOpps")) {
            intent.putExtra("reqParamsKey", "transferedIntoOpps");
            intent.putExtra("reqParamsValue", jsonObject.get("transferedIntoOpps").toString());
        }

        List<FilterReqParamsInfo> filterList = new ArrayList<>();
        if (jsonObject.has("district") && !TextUtils.isEmpty(jsonObject.get("district").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "district", Common.CustomItemType.LINKAGE.getValue());
            filterList.add(filterReqParamsInfo);
        }
        if (jsonObject.has("city") && !TextUtils.isEmpty(jsonObject.get("city").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "city", Common.CustomItemType.TEXT.getValue());
            filterList.add(filterReqParamsInfo);
        }
        if (jsonObject.has("queryOwnerIds") && !TextUtils.isEmpty(jsonObject.get("queryOwnerIds").toString())) {
            intent.putExtra("queryOwnerIds", jsonObject.get("queryOwnerIds").toString());
        }
        if (jsonObject.has("source") && !TextUtils.isEmpty(jsonObject.get("source").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "source", Common.CustomItemType.COMBOBOX.getValue());
            filterList.add(filterReqParamsInfo);
        }
        // Unlike the trail and sign-in handlers, this one omits the filters extra when nothing
        // matched, so the customer list receives no filters key at all.
        if (filterList.size() > 0) {
            intent.putExtra("filters", filterList.toString());
        }

        marketActCommJumpParams(currentAct, callbackContext, intent);
    }

    /**
     * 市场活动分析下的签到列表跳转
     */
    public void handleActCustomerTrailSignAnalysis(JSONArray args, Activity currentAct, CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent(currentAct, SignInH5Activity.class);
        JSONObject jsonObject = args.getJSONObject(0);
        getActCommonParams(intent, jsonObject);
        List<FilterReqParamsInfo> filterList = new ArrayList<>();
        if (jsonObject.has("status") && !TextUtils.isEmpty(jsonObject.get("status").toString())) {
            // status is typed COMBOBOX here, not TEXT as in handleTrailAnalysis.
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "status", Common.CustomItemType.COMBOBOX.getValue());
            filterList.add(filterReqParamsInfo);
        }
        if (jsonObject.has("source") && !TextUtils.isEmpty(jsonObject.get("source").toString())) {
            FilterReqParamsInfo filterReqParamsInfo = encapsulateFilterData(jsonObject, "source", Common.CustomItemType.COMBOBOX.getValue());
            filterList.add(filterReqParamsInfo);
        }
        intent.putExtra("filters", filterList.toString());
        marketActCommJumpParams(currentAct, callbackContext, intent);
    }

    /**
     * 市场活动分析下的【应收/回款】合同
     */
    public void handleActContractAnalysis(JSONArray args, Activity currentAct, CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent(currentAct, ContractListActivity.class);
        JSONObject jsonObject = args.getJSONObject(0);
        getActCommonParams(intent, jsonObject);
        // The same last-one-wins rule holds here: unpaidOnly overrides paymentOnly, which
        // overrides transferedFromOpps, when several are present.
        if (jsonObject.has("transferedFromOpps")) {
            intent.putExtra("reqParamsKey", "transferedFromOpps");
            intent.putExtra("reqParamsValue", jsonObject.get("transferedFromOpps").toString());
        }
        if (jsonObject.has("paymentOnly")) {
            intent.putExtra("reqParamsKey", "paymentOnly");
            intent.putExtra("reqParamsValue", jsonObject.get("paymentOnly").toString());
        }
        if (jsonObject.has("unpaidOnly")) {
            intent.putExtra("reqParamsKey", "unpaidOnly");
            intent.putExtra("reqParamsValue", jsonObject.get("unpaidOnly").toString());
        }
        marketActCommJumpParams(currentAct, callbackContext, intent);
    }

    /**
     * 市场活动分析下的商机
     */
    public void handleActOppoAnalysis(JSONArray args, Activity currentAct, CallbackContext callbackContext) throws JSONException {
        // Only the common title, id and flags are passed; no filters or request pair are read for
        // opportunities.
        Intent intent = new Intent(currentAct, OppoListActivity.class);
        JSONObject jsonObject = args.getJSONObject(0);
        getActCommonParams(intent, jsonObject);
        marketActCommJumpParams(currentAct, callbackContext, intent);
    }

    /**
     * 处理市场活动跳转的公共方法
     */
    private void marketActCommJumpParams(Activity currentAct, CallbackContext callbackContext, Intent intent) {
        // overridePendingTransition must follow startActivity to affect this launch. The new
        // screen enters with push_bottom_in_emp, and 0 means the current screen has no exit
        // animation. Success is reported only after the launch call returns.
        currentAct.startActivity(intent);
        currentAct.overridePendingTransition(R.anim.push_bottom_in_emp, 0);
        callbackContext.success("success");
    }

    /**
     * 市场活动标题和Id带过去
     */
    private void getActCommonParams(Intent intent, JSONObject jsonObject) throws JSONException {
        // topBarName and activityId are optional, while the two boolean flags are put on every
        // Intent.
        if (jsonObject.has("topBarName")) {
            intent.putExtra("topBarName", jsonObject.get("topBarName").toString());
        }
        if (jsonObject.has("activityId")) {
            // The id is read as text and parsed to a long, so "42" and 42 both work. A non-numeric
            // value throws NumberFormatException, which is not a JSONException.
            intent.putExtra("activityId", Long.parseLong(jsonObject.get("activityId").toString()));
        }
        intent.putExtra("is_from_market", true);
        intent.putExtra("isFromAnalysis", true);
    }
}
