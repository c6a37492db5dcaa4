/*
 * Cordova plugin that lets page JavaScript drive native navigation. execute dispatches on the
 * action name, and each branch does one of three things: it closes the hosting activity, builds an
 * intent from the first JSON object in args and starts a list or statistics screen, or passes the
 * args, activity and callback to a shared JsToJavaJump. Keys are copied only when present and
 * always as strings, so the receiving screens see only the extras the page actually sent. Every
 * action, known or not, makes execute return true; unknown ones get an error callback with code 0
 * instead of being reported as unhandled.
 */
package com.elvania.crm.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.contract.ContractListH5Activity;
import com.elvania.crm.activity.dynamic.DynamicBaseActivity;
import com.elvania.crm.activity.opportunity.OppoListH5Activity;
import com.elvania.crm.mvp.market.JsCall.JsToJavaJump;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPlugin extends CordovaPlugin {

    private Activity        activity;
    private Logger          logger        = LoggerFactory.getLogger(CustomPlugin.class);
    /**
     * One helper per plugin instance, reused for every delegated call.
     */
    private JsToJavaJump    jsToJavaJump  = new JsToJavaJump();


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Cordova calls this with the action name and arguments sent from JavaScript. Returning
        // true marks the action as handled, so the callback is the only way a failure reaches the
        // page.
        switch (action) {
            case "customPlugin":
                // finish comes first and overridePendingTransition right after it, so the closing
                // uses the left-to-right animation pair instead of the default transition. success
                // is still sent once the activity has begun finishing.
                cordova.getActivity().finish();
                cordova.getActivity().overridePendingTransition(R.anim.act_in_lefttoright, R.anim.act_out_lefttoright);
                callbackContext.success("success");
                break;
            case "countAnalysis":
                if(args != null){
                    // getJSONObject(0) throws JSONException when args is empty or its first
                    // element is not an object. The exception leaves execute before any callback
                    // is sent.
                    JSONObject data = args.getJSONObject(0);
                    Intent intent = new Intent(cordova.getActivity(), DynamicBaseActivity.class);
                    intent.putExtra("toolbarVisible", true);
                    // The dynamic type is fixed here rather than read from the page.
                    intent.putExtra("mDynamicType", 24);
                    if (data.has("topBarName")) {
                        // get(...).toString() turns any JSON value into text: a number 5 becomes
                        // "5" and an array [1,2] becomes "[1,2]", so receivers get lists as JSON
                        // text.
                        intent.putExtra("topBarName", data.get("topBarName").toString());
                    }
                    if (data.has("staticsStyle")) {
                        intent.putExtra("staticsStyle", data.get("staticsStyle").toString());
                    }
                    if (data.has("depIds")) {
                        intent.putExtra("depIds", data.get("depIds").toString());
                    }
                    if (data.has("deptId")) {
                        intent.putExtra("deptId", data.get("deptId").toString());
                    }
                    if (data.has("departCode")) {
                        intent.putExtra("departCode", data.get("departCode").toString());
                    }
                    if (data.has("itemTypeIds")) {
                        intent.putExtra("itemTypeIds", data.get("itemTypeIds").toString());
                    }
                    if (data.has("createByIds")) {
                        intent.putExtra("createByIds", data.get("createByIds").toString());
                    }
                    if (data.has("dateStatus")) {
                        intent.putExtra("dateStatus", data.get("dateStatus").toString());
                    }
                    if (data.has("modules")) {
                        intent.putExtra("modules", data.get("modules").toString());
                    }
                    if (data.has("startDate")) {
                        intent.putExtra("startDate", data.get("startDate").toString());
                    }
                    if (data.has("endDate")) {
                        intent.putExtra("endDate", data.get("endDate").toString());
                    }
                    cordova.getActivity().startActivity(intent);
                }
                // Success is reported as soon as the screen is started, and also when args is null
                // and nothing was opened.
                callbackContext.success("success");
                break;
            case "salesAnalysis":
                if(args != null){
                    JSONObject data = args.getJSONObject(0);
                    // Same pattern as countAnalysis, but with the sales filter keys and without
                    // the toolbar or dynamic-type extras.
                    Intent intent = new Intent(cordova.getActivity(), OppoListH5Activity.class);
                    if (data.has("topBarName")) {
                        intent.putExtra("topBarName", data.get("topBarName").toString());
                    }
                    if (data.has("city")) {
                        intent.putExtra("city", data.get("city").toString());
                    }
                    if (data.has("contractStatus")) {
                        intent.putExtra("contractStatus", data.get("contractStatus").toString());
                    }
                    if (data.has("cooperationStatus")) {
                        intent.putExtra("cooperationStatus", data.get("cooperationStatus").toString());
                    }
                    if (data.has("createByIds")) {
                        intent.putExtra("createByIds", data.get("createByIds").toString());
                    }
                    if (data.has("depIds")) {
                        intent.putExtra("depIds", data.get("depIds").toString());
                    }
                    if (data.has("filterTime")) {
                        intent.putExtra("filterTime", data.get("filterTime").toString());
                    }
                    if (data.has("performanceStyle")) {
                        intent.putExtra("performanceStyle", data.get("performanceStyle").toString());
                    }
                    if (data.has("products")) {
                        intent.putExtra("products", data.get("products").toString());
                    }
                    if (data.has("startDate")) {
                        intent.putExtra("startDate", data.get("startDate").toString());
                    }
                    if (data.has("endDate")) {
                        intent.putExtra("endDate", data.get("endDate").toString());
                    }
                    cordova.getActivity().startActivity(intent);
                }
                callbackContext.success("success");
                break;
            case "actTrailAnalysis":
                if(args != null){
                    // This branch sends no callback itself; it passes callbackContext on, and with
                    // null args nothing is sent at all.
                    jsToJavaJump.handleTrailAnalysis(args, cordova.getActivity(), callbackContext);
                }
                break;
            case "actCustomerAnalysis":
                if(args != null){
                    jsToJavaJump.handleActCustomerAnalysis(args, cordova.getActivity(), callbackContext);
                }
                break;
            case "actApplyAnalysis":
                if(args != null){
                    // The action name and the handler name differ here: actApplyAnalysis is routed
                    // to handleActCustomerTrailSignAnalysis.
                    jsToJavaJump.handleActCustomerTrailSignAnalysis(args, cordova.getActivity(), callbackContext);
                }
                break;
            case "actContractAnalysis":
                if(args != null){
                    jsToJavaJump.handleActContractAnalysis(args, cordova.getActivity(), callbackContext);
                }
                break;
            case "actOppoAnalysis":
                if(args != null){
                    jsToJavaJump.handleActOppoAnalysis(args, cordova.getActivity(), callbackContext);
                }
                break;
            // Three actions share one screen and one key set. contractPaytype is the only key
            // added beyond the sales branch. The action name itself is sent as the action extra,
            // so ContractListH5Activity can tell the three apart.
            case "contractAmountAnalysis":
            case "backSectionAnalysis":
            case "billingAnalysis":
                if(args != null){
                    JSONObject data = args.getJSONObject(0);
                    Intent intent = new Intent(cordova.getActivity(), ContractListH5Activity.class);
                    if (data.has("topBarName")) {
                        intent.putExtra("topBarName", data.get("topBarName").toString());
                    }
                    if (data.has("city")) {
                        intent.putExtra("city", data.get("city").toString());
                    }
                    if (data.has("contractStatus")) {
                        intent.putExtra("contractStatus", data.get("contractStatus").toString());
                    }
                    if (data.has("cooperationStatus")) {
                        intent.putExtra("cooperationStatus", data.get("cooperationStatus").toString());
                    }
                    if (data.has("createByIds")) {
                        intent.putExtra("createByIds", data.get("createByIds").toString());
                    }
                    if (data.has("depIds")) {
                        intent.putExtra("depIds", data.get("depIds").toString());
                    }
                    if (data.has("filterTime")) {
                        intent.putExtra("filterTime", data.get("filterTime").toString());
                    }
                    if (data.has("performanceStyle")) {
                        intent.putExtra("performanceStyle", data.get("performanceStyle").toString());
                    }
                    if (data.has("products")) {
                        intent.putExtra("products", data.get("products").toString());
                    }
                    if (data.has("contractPaytype")) {
                        intent.putExtra("contractPaytype", data.get("contractPaytype").toString());
                    }
                    if (data.has("startDate")) {
                        intent.putExtra("startDate", data.get("startDate").toString());
                    }
                    if (data.has("endDate")) {
                        intent.putExtra("endDate", data.get("endDate").toString());
                    }
                    intent.putExtra("action", action);
                    cordova.getActivity().startActivity(intent);
                }
                callbackContext.success("success");
                // Returning here gives the same true as the break path below.
                return true;
            default:
                // Error code 0 is the only signal for an unknown action, since execute still
                // returns true.
                callbackContext.error(0);
                break;
        }
        return true;
    }

}
