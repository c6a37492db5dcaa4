/*
 * Holds intent-extra keys shared by the market screens, a province/city/district picker flow, and
 * small static helpers. getAreaInfo checks the local territories table. If the table is empty,
 * loadTerritories fetches the list from the server, stores it, and then opens the picker through
 * showSelectCity; if it has data, the picker opens at once. The last chosen province, city and
 * district stay in instance fields, so a later picker on the same instance opens preselected. The
 * dp/px converters and the employee id/name joiners are static and need no instance.
 */
package com.elvania.crm.mvp.market.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.mvp.market.callback.AreaSelectListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.approval.CityDialog;

import java.sql.SQLException;
import java.util.List;

import retrofit.RetrofitError;

public class CommUtils {
    public static final String AMOUT = "amount";
    public static final String PAYMENT = "payment";

    public static final String INTENT_PARAM_CHARGE_MODE = "intent_param_charge_mode";
    public static final String INTENT_PARAM_CHARGE_AMOUNT = "intent_param_charge_amount";
    public static final String INTENT_PARAM_NEED_PAY = "intent_param_need_pay";
    public static final String INTENT_PARAM_ACTIVITY_ID = "intent_param_activity_id";
    public static final String INTENT_PARAM_SIGN_LIST_ITEM = "intent_param_sign_list_item";
    public static final String INTENT_PARAM_SIGN_TYPE = "intent_param_sign_type";

    /**
     * Assigned in getAreaInfo and used inside the network success callback, so loadTerritories
     * depends on getAreaInfo having set it first.
     */
    private TerritoriesDaoImpl daoImpl;

    private CityDialog dialog = null;
    /**
     * Keeps the request in flight so that a new load can cancel the previous one.
     */
    private RequestResult<TerritoriesList> territoriesListRequestResult;

    /**
     * Last selection made in the picker; showSelectCity passes it back to the dialog to preselect
     * it.
     */
    private String provinceStr;
    private String cityStr;
    private String areaStr;

    /**
     * 获取地理地址，没有数据库中有则从数据库得到数据，没有则从网络得到数据
     *
     * @param activity
     * @param listener
     */
    public void getAreaInfo(final FragmentActivity activity, final AreaSelectListener listener) {
        try {
            // Casts whatever DBHelper returns for Territories. A SQLException here or from hasData
            // is only printed, so no picker opens and the listener is never called.
            daoImpl = (TerritoriesDaoImpl) DBHelper.getInstance().getDao(Territories.class);
            if (!daoImpl.hasData()) {
                // Passes true so a loading dialog shows and the picker opens once the data has
                // been saved.
                loadTerritories(activity, true, listener);
            } else {
                showSelectCity(activity, listener);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void loadTerritories(final FragmentActivity activity, final boolean isShowDialog, final AreaSelectListener listener) {
        // Any earlier request still held is cancelled and dropped before a new one starts, so at
        // most one territories request is tracked at a time.
        if (territoriesListRequestResult != null) {
            territoriesListRequestResult.cancle();
            territoriesListRequestResult = null;
        }

        if (isShowDialog) {
            Utils.showDialog(activity);
        }
        // The anonymous TypeToken captures the generic type Result<TerritoriesList>, which a plain
        // class literal cannot express, for parsing the response.
        territoriesListRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<TerritoriesList>>() {
                                                                              }.getType(), R.string.action_get_territories, null,
                new SubRequestCallback<TerritoriesList>() {

                    @Override
                    public void success(TerritoriesList data) {
                        if (null != data && data.getTerritories() != null) {
                            // If the activity is gone or finishing, the callback returns before
                            // storing the data or opening the picker.
                            if (null == activity || activity.isFinishing()) {
                                return;
                            }
                            // Storing the list means later getAreaInfo calls find data and skip
                            // the network.
                            daoImpl.addTerritories(data.getTerritories());
                            Utils.dismissDialog();
                            // When isShowDialog is false the data is only stored and no picker
                            // opens.
                            if (isShowDialog) {
                                showSelectCity(activity, listener);
                            }
                        } else {
                            // A null payload or a null territories list only closes the loading
                            // dialog; the listener is not called.
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // Error responses and server failures likewise just close the loading
                        // dialog without calling the listener.
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    private void showSelectCity(final FragmentActivity activity, final AreaSelectListener listener) {

        // A new dialog is created on every call, and the field is cleared again once an area is
        // chosen.
        dialog = CityDialog.newInstance();
        dialog.setNeedArea(true);
        dialog.setOnCitySelectListener(new CityDialog.OnCitySelected() {

            // Choosing only a city is ignored; the listener hears about full
            // province/city/district choices only.
            @Override
            public void onCitySelected(String province, String city, int fromPage) {

            }

            @Override
            public void onAreaSelected(String province, String city, String district) {
                provinceStr = province;
                cityStr = city;
                areaStr = district;
                String place = CustomerUtil.getPlace(province, city, district);
                // The listener gets the combined place text from CustomerUtil.getPlace plus the
                // three parts, so it must not be null.
                listener.area(place, province, city, district);
                dialog = null;
            }
        });
        // Preselection needs both province and city to be non-empty; district may still be empty.
        if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)) {
            dialog.show(activity, provinceStr, cityStr, areaStr);
        } else {
            dialog.show(activity);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so the result is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28px at density 2.75 gives 10.18 + 0.5 = 10.68, so the result
        // is 10.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * Joins user ids with commas and no trailing comma, e.g. ids a, b, c give "a,b,c". An empty
     * list gives "", and a null list throws NullPointerException.
     */
    public static String specialEmploeeTransform(List<Employee> mReceiverList) {
        String str = "";
        for (int i = 0; i < mReceiverList.size(); i++) {
            if (i == mReceiverList.size() - 1) {
                str += mReceiverList.get(i).getUserId();
            } else {
                str += mReceiverList.get(i).getUserId() + ",";
            }
        }
        return str;
    }
    /**
     * Same join over usernames; a null username is appended as the text "null" by string
     * concatenation.
     */
    public static String specialEmploeeTransformForName(List<Employee> mReceiverList) {
        String str = "";
        for (int i = 0; i < mReceiverList.size(); i++) {
            if (i == mReceiverList.size() - 1) {
                str += mReceiverList.get(i).getUsername();
            } else {
                str += mReceiverList.get(i).getUsername() + ",";
            }
        }
        return str;
    }
}
