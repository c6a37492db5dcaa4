/*
 * Builds location text from province, city and area values, and asks the server which users the
 * current user manages in a module. The place helpers are pure string joins. The privilege check
 * hands its answer back through a one-element array that the request callback fills.
 */
package com.elvania.crm.util.customer;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CustomerUtil {

    /**
     * 归属地显示方式
     */
    public static String getPlace(String province, String city, String area) {
        // Returns an empty string unless both province and city are non-null. When the two are
        // equal the city is dropped: "A","A","X" gives "A,X" and "A","A",empty gives "A".
        // Different values give "A,B,X", or "A,B, " with a trailing comma and space when area has
        // no length.
        String place = "";
        if (province != null && city != null) {
            if (province.equals(city)) {
                if (StringUtils.hasLength(area)) {
                    place = province + "," + area;
                } else {
                    place = province;
                }
            } else {
                if (StringUtils.hasLength(area)) {
                    place = province + "," + city + "," + area;
                } else {
                    place = province + "," + city + ", ";
                }
            }
        }
        return place;
    }

    public static String getPlaceAll(String province, String city, String area) {
        String place = "";
        // Unlike getPlace, province and city must both have length, and equal values are not
        // merged, so "A","A","X" gives "A,A,X".
        if (StringUtils.hasLength(province) && StringUtils.hasLength(city)) {
            if (StringUtils.hasLength(area)) {
                place = province + "," + city + "," + area;
            } else {
                place = province + "," + city + ", ";
            }
        }
        return place;
    }

    public static Boolean[] getManagermanagerPrivilege(Common.Module module) {
        // The one-element array lets the anonymous callback write a value the caller also holds.
        // It starts false and changes only when success runs, so what a caller reads depends on
        // whether the callback has run by then.
        final Boolean[] isManagerCustImport = { false };
        Map<String, String> params = new HashMap<>();
        params.put("userId", DataUtils.getUserIdString());
        params.put("module", module.getName());
        HttpRequestProxy.getInstance().request(ManagerPrivilegeResult.class, R.string.action_crmRight_getUnderUserInfoByMRgiht, params,
                new SubRequestCallback<ManagerPrivilegeResult>() {
            @Override
            public void success(ManagerPrivilegeResult t) {
                // The flag is true only when the result lists at least one user. A null result, a
                // null list or an empty list sets it to false.
                if (t != null && t.getUsers() != null && t.getUsers().size() > 0) {
                    isManagerCustImport[0] = true;
                } else {
                    isManagerCustImport[0] = false;
                }
            }

            // Both error callbacks leave the flag as it was, which is false unless success already
            // ran.
            @Override
            public void responseError(int errorCode, String message) {
            }

            @Override
            public void serverFailure(RetrofitError error) {
            }
        }, false);
        return isManagerCustImport;
    }

    /**
     * Response body for the privilege request. Only users is read, by the success callback above.
     */
    static class ManagerPrivilegeResult {
        private List<Employee> users;

        public List<Employee> getUsers() {
            return users;
        }

    }
}
