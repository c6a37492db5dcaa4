/*
 * Reads SIM, subscriber and device identifiers from the telephony services. When the public
 * SubscriptionManager and TelephonyManager calls fall short, it uses the telephony content
 * provider and reflective per-slot TelephonyManager methods. getSimMultiInfo collects SimInfo
 * records from all three sources, removes duplicates by IMEI, pads to the slot count from
 * getSimCount, then drops entries without a number or with a negative slot. Reflection goes
 * through getReflexMethod and getReflexMethodWithId, which turn every failure into the checked
 * MethodNotFoundException so callers can skip a field with an empty catch. The label helpers and
 * getSlotIdByName share the "SIM1"/"SIM2" naming, and callPhone maps a slot index to a
 * call-capable phone account.
 */
package com.elvania.crm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.elvania.crm.storage.MainApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class SimCardUtils {


    /**
     * 判断设备是否是手机
     *
     * @param context
     * @return true 手机，false 平板
     */
    public static boolean isPhone(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // A missing telephony service and PHONE_TYPE_NONE both count as not a phone, so a device
        // without a radio returns false.
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * 得到IMEI
     *
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.READ_PHONE_STATE"/>}</p>
     *
     * @return IMEI
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI() {
        // Uses the application singleton rather than a caller context, so MainApplication must
        // already be initialised.
        TelephonyManager tm = (TelephonyManager) MainApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (tm != null) {
            try{
                imei = tm.getDeviceId();
            }
            catch (Exception e){
                // Only an exception from getDeviceId, such as a SecurityException without the
                // permission, switches to the pseudo ID; a missing telephony manager still yields
                // null.
                return getUniquePsuedoID();
            }
        }
        return imei;
    }

    /**
     * 根据设备信息生成伪唯一ID
     * @return
     */
    public static String getUniquePsuedoID() {
        // Builds "35" followed by 13 digits, each the length of a Build field modulo 10; a BOARD
        // value 7 characters long contributes the digit 7, and a 12-character MODEL contributes 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 digits
        String serial = null;
        try {
            // Build.SERIAL is read through reflection, so a missing field or a null value falls
            // into the random fallback below.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The UUID's high bits come from the prefix string's hash and its low bits from the
            // serial's hash, so the same hardware fields and serial give the same ID on every
            // call.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception localException) {
            // This path uses a fresh random int, so its ID differs from call to call.
            serial = "" + new Random().nextInt();
            if(TextUtils.isEmpty(serial)){
                serial = "serial";
            }
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    /**
     * 得到IMSI
     *
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.READ_PHONE_STATE"/>}</p>
     *
     * @return IMSI
     */
    @SuppressLint("HardwareIds")
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        if (tm != null) {
            try{
                imsi =tm.getSubscriberId();
            }
            catch (Exception e){
                // An exception from getSubscriberId gives null, the same result as a missing
                // manager.
                return null;
            }
        }
        return imsi;
    }

    /**
     * 判断sim卡是否准备好
     * @param context
     * @return
     */
    public static boolean isSimCardReady(Context context){
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 返回运营商的名字
     * MNC Mobile Network Code。
     * MCC：Mobile Country Code，即移动用户所属国家代号
     * SimOperatorName
     * @param context
     * @return
     */
    public static String getSimOperatorName(Context context){
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if(telephonyManager!=null){
            // null is returned only when the telephony service is unavailable.
            return telephonyManager.getSimOperatorName();
        }
        return null;
    }

    /**
     * 返回运营商的编号对应的名字
     * MNC Mobile Network Code。
     * MCC：Mobile Country Code，即移动用户所属国家代号
     * SimOperator
     * @param context
     * @return
     */
    public static String getSimOperatorByMnc(Context context){
        String simOperator = null;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if(telephonyManager!=null){
            simOperator = (telephonyManager.getSimOperator());
        }
        if(simOperator == null){
            return null;
        }
        // The operator string is the MCC+MNC pair; a few fixed codes are mapped to display names,
        // and any other code is returned unchanged.
        switch (simOperator){
            case "46000":
            case "46002":
            case "46007":
                return "中国移动";
            case "46001":
                return "中国联通";
            case "46003":
                return "中国电信";
            default:
                return simOperator;
        }
    }
    /**
     * SIM卡序列号
     * 获取当前设置的手机ICCID
     * @param context
     * @return
     */
    public static String getSimSerialNumber(Context context) {
        // Every failure path is normalised to an empty string: no manager, a null ICCID, or an
        // exception from getSimSerialNumber.
        String mSerialNumber;
        try{
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            mSerialNumber = null;
            if (tm != null) {
                mSerialNumber = tm.getSimSerialNumber();
            }
            if (mSerialNumber == null) {
                mSerialNumber = "";
            }
        }catch (Exception e){
            return "";
        }
        return mSerialNumber;
    }

    /**
     * 返回当前设置的国家代码
     * @param context
     * @return
     */
    public static String getSimCountryIso(Context context){
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if(telephonyManager!=null){
            return telephonyManager.getSimCountryIso();
        }
        return null;
    }

    /**
     * 获取电话号码
     *
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.READ_PHONE_STATE"/>}</p>
     *
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = null;
        if (tm != null) {
            try{
                // An exception here gives null, the same result as a missing manager.
                line1Number =  tm.getLine1Number();
            }
            catch (Exception e){
                return null;
            }
        }
        return line1Number;
    }

    /**
     * 获取sim卡数量
     *
     * @param context the context
     * @return sim卡数量
     */
    public static int getSimCount(Context context) {
        // The default of 1 is kept when neither the subscription query nor reflective
        // getPhoneCount produces a value.
        int count = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subMngr = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subMngr != null) {
                    // This is the maximum number of active subscriptions the device supports, i.e.
                    // its slot capacity, not the number of inserted SIMs.
                    return subMngr.getActiveSubscriptionInfoCountMax();
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // The reflective getPhoneCount result is parsed from its string form; this runs below
            // API 22 or when the subscription service throws.
            count = Integer.parseInt(SimCardUtils.getReflexMethod(context, "getPhoneCount"));
        } catch (MethodNotFoundException e) {
        }

        return count;
    }

    /**
     * Gets sim card used count.
     *
     * @param context the context
     * @return sim card used count
     */
    public static int getSimUsedCount(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subMngr = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                // On API 22+ the active subscription count is returned directly; any exception,
                // including a missing service, falls through to the state checks below.
                return subMngr.getActiveSubscriptionInfoCount();
            } catch (Exception ignored) {
            }
        }

        int count = 0;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // A ready default SIM gives 1; the reflective getSimState(1) check then sets 2 when that
        // slot reports ready, and a missing method leaves the earlier value.
        boolean sim1 = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        if(sim1){
            count = 1;
        }
        try {
            int simState = Integer.parseInt(SimCardUtils.getReflexMethodWithId(context, "getSimState", "1"));
            if(simState == TelephonyManager.SIM_STATE_READY){
                count = 2;
            }
        } catch (MethodNotFoundException e) {
        }
        return count;
    }

    /**
     * 是否为双卡手机
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isDualSimCard(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // Call-capable phone accounts are fetched through ReflectUtil; exactly two
                // accounts means dual SIM, and below API 22 or on any exception the answer is
                // false.
                Method method = ReflectUtil.getMethod(TelecomManager.class, "getCallCapablePhoneAccounts");
                List phoneAccountHandleList = (List) ReflectUtil.invokeMethod(method, telecomManager);
                return phoneAccountHandleList.size() == 2;
            } catch (Exception e) {
                Log.d("TAG", e.toString());
            }
        }
        return false;
    }

    /**
     * 汇总多种方式获取的sim卡信息
     * @param context
     * @return
     */
    public static List<SimInfo> getSimMultiInfo(Context context) {
        // Records are appended from three sources in turn, so the same SIM can appear several
        // times before deduplication.
        List<SimInfo> simInfos = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // First source: active subscriptions, with the IMEI looked up by slot index and the
            // IMSI by subscription id through reflection.
            SubscriptionManager systemService = SubscriptionManager.from(context);
            List<SubscriptionInfo> subscriptionInfos = null;
            if (systemService != null) {
                try{
                    subscriptionInfos = systemService.getActiveSubscriptionInfoList();
                }
                catch (Exception e){

                }
            }
            if (subscriptionInfos != null && subscriptionInfos.size() > 0) {
                for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
                    SimInfo simCardInfo = new SimInfo();
                    simCardInfo.mCarrierName = subscriptionInfo.getCarrierName();
                    simCardInfo.mIccId = subscriptionInfo.getIccId();
                    simCardInfo.mSimSlotIndex = subscriptionInfo.getSimSlotIndex();
                    simCardInfo.mNumber = subscriptionInfo.getNumber();
                    simCardInfo.mCountryIso = subscriptionInfo.getCountryIso();
                    // A reflection failure keeps the fields already set, including the IMEI seeded
                    // by the SimInfo constructor.
                    try {
                        simCardInfo.mImei = SimCardUtils.getReflexMethodWithId(context, "getDeviceId", String.valueOf(simCardInfo.mSimSlotIndex));
                        simCardInfo.mImsi = SimCardUtils.getReflexMethodWithId(context, "getSubscriberId", String.valueOf(subscriptionInfo.getSubscriptionId()));
                    } catch (MethodNotFoundException e) {
                    }
                    simInfos.add(simCardInfo);
                }
            }
        }

        try {
            // Second source: the telephony siminfo table; any failure, such as a missing provider
            // or denied access, is logged and skipped.
            Uri uri = Uri.parse("content://telephony/siminfo");
            Cursor query = context.getContentResolver().query(uri, new String[]{"_id", "icc_id", "sim_id", "display_name", "carrier_name", "name_source", "color", "number", "display_number_format", "data_roaming", "mcc", "mnc"}, null, null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    SimInfo simCardInfo = new SimInfo();
                    simCardInfo.mCarrierName = query.getString(query.getColumnIndex("carrier_name"));
                    simCardInfo.mIccId = query.getString(query.getColumnIndex("icc_id"));
                    simCardInfo.mSimSlotIndex = query.getInt(query.getColumnIndex("sim_id"));
                    simCardInfo.mNumber = query.getString(query.getColumnIndex("number"));
                    // The mcc column goes into mCountryIso here, the field the other sources fill
                    // with an ISO country code.
                    simCardInfo.mCountryIso = query.getString(query.getColumnIndex("mcc"));

                    String id = query.getString(query.getColumnIndex("_id"));

                    try {
                        simCardInfo.mImei = SimCardUtils.getReflexMethodWithId(context, "getDeviceId", String.valueOf(simCardInfo.mSimSlotIndex));
                        // The row _id is passed as the subscription id to getSubscriberId.
                        simCardInfo.mImsi = SimCardUtils.getReflexMethodWithId(context, "getSubscriberId", String.valueOf(id));
                    } catch (MethodNotFoundException e) {

                    }
                    simInfos.add(simCardInfo);
                }

                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Third source: one reflective record per slot index, from 0 up to getSimCount.
        for (int i = 0; i < getSimCount(context); i++) {
            SimInfo simInfo = getReflexSimInfo(context, i);
            simInfos.add(simInfo);
        }

        // Deduplication relies on SimInfo.equals and hashCode, which compare IMEI values.
        simInfos = removeDuplicateWithOrder(simInfos);
        // Pads with blank records up to the slot count; removeNullObj then discards any record
        // whose number is empty or whose slot index is negative.
        if (simInfos.size() < getSimCount(context)) {
            for (int i = simInfos.size(); i < getSimCount(context) ; i++) {
                simInfos.add(new SimInfo());
            }
        }
        return removeNullObj(simInfos);
    }

    public static List<String> getSimCardNumberByOrder(List<SimInfo> simInfoList){
        List<String> simCardNums = new ArrayList<>();
        for (int i = 0; i < simInfoList.size(); i++) {
            SimInfo simInfo = simInfoList.get(i);
            // The label is "SIM" plus the one-based slot, a newline and the number; slot index 1
            // with number "555" gives "SIM2\n555". mNumber must be non-null, which removeNullObj
            // ensures for lists from getSimMultiInfo.
            String number = "SIM" + (simInfo.mSimSlotIndex + 1) + "\n" + simInfo.mNumber.toString();
            // Slot 0 is inserted at the front so SIM1 is listed first whatever the input order.
            if (simInfo.mSimSlotIndex == 0) {
                simCardNums.add(0, number);
            } else {
                simCardNums.add(number);
            }
        }
        return simCardNums;
    }

    /**
     * Returns two fixed labels regardless of how many SIMs are present; getSlotIdByName reads the
     * same prefixes.
     */
    public static List<String> getSimCardName() {
        List<String> simCardNames = new ArrayList<>();
        simCardNames.add("SIM1");
        simCardNames.add("SIM2");
        return simCardNames;
    }

    /**
     * 根据sim卡位置打电话
     * @param context
     * @param phoneNumber
     * @param slotId sim卡位置
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void callPhone(Context context, String phoneNumber, int slotId) {
        Log.d("TAG", "call phone : phoneNumber=" + phoneNumber + ", slotId=" + slotId);
        // getPhoneAccountHandle returns null when the account list is unavailable or slotId is out
        // of range, and the intent then carries a null account extra.
        PhoneAccountHandle phoneAccountHandle = getPhoneAccountHandle(context, slotId);
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
        // NEW_TASK is required when starting an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static-only utility; the constructor throws even if invoked through reflection.
     */
    private SimCardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    private static final String simSlotName[] = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

    public static int getSlotIdByName(String simName) {
        // Matching is by substring, so "SIM2\n555" from getSimCardNumberByOrder gives 1; anything
        // without "SIM2" or "sim2", including "SIM1" labels, gives 0.
        if(simName.contains("SIM2") || simName.contains("sim2")){
            return 1;
        }
        return 0;
    }


    /**
     * Plain record for one SIM; each field stays null unless a source fills it, except mImei.
     */
    public static class SimInfo {
        public CharSequence mCarrierName;
        public CharSequence mIccId;
        public int mSimSlotIndex;
        public CharSequence mNumber;
        public CharSequence mCountryIso;
        public CharSequence mImei;
        public CharSequence mImsi;

        public SimInfo() {
            // Every instance starts with the device-wide IMEI, so a record from a source that
            // cannot read a per-slot IMEI still has one for deduplication.
            mImei = SimCardUtils.getIMEI();
        }


        @Override
        public boolean equals(Object obj) {
            if(obj != null && obj instanceof SimInfo){
                SimInfo simInfo = (SimInfo) obj;
                // An empty IMEI on the argument side makes it equal any SimInfo; otherwise the two
                // IMEI values are compared with equals.
                if(TextUtils.isEmpty(simInfo.mImei)){
                    return true;
                }
                return simInfo.mImei.equals(this.mImei);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash depends only on the IMEI, the same field equals compares, so a HashSet
            // groups records by IMEI.
            return mImei != null ? mImei.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "SimInfo{" +
                    "mCarrierName=" + mCarrierName +
                    ", mIccId=" + mIccId +
                    ", mSimSlotIndex=" + mSimSlotIndex +
                    ", mNumber=" + mNumber +
                    ", mCountryIso=" + mCountryIso +
                    ", mImei=" + mImei +
                    ", mImsi=" + mImsi +
                    '}';
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static PhoneAccountHandle getPhoneAccountHandle(Context context, int slotId) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Method method = ReflectUtil.getMethod(TelecomManager.class, "getCallCapablePhoneAccounts");
                List phoneAccountHandleList = (List) ReflectUtil.invokeMethod(method, telecomManager);
                // The list position is used as the slot index, so slotId 0 takes the first
                // call-capable account; an index past the end throws and becomes null below.
                return (PhoneAccountHandle) phoneAccountHandleList.get(slotId);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d("TAG", e.toString());
            return null;
        }
    }

    /**
     * 根据subscriptionId查找当前可用的sim卡信息
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SubscriptionInfo getSIMInfo(Context context, int subscriptionId) {
        // Scans the whole active list and logs each entry; if several shared the id, the last
        // would win, and no match or a null list gives null.
        SubscriptionInfo result = null;
        SubscriptionManager subMngr = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> activeInfoList = subMngr.getActiveSubscriptionInfoList();
        if (activeInfoList == null) {
            return null;
        }
        for (SubscriptionInfo subscriptionInfo : activeInfoList) {
            Log.e("devuser", subscriptionInfo.toString());
            if (subscriptionInfo.getSubscriptionId() == subscriptionId) {
                result = subscriptionInfo;
            }
        }
        return result;
    }


    /**
     * 利用反射调用TelephonyManager的无参方法
     */
    private static String getReflexMethod(Context context, String methodName) throws MethodNotFoundException {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simNumber = null;
        try {
            // Resolves the runtime class of the TelephonyManager instance, so public methods
            // declared by a subclass are also found by name.
            Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
            java.lang.reflect.Method getSimID = telephonyClass.getMethod(methodName);

            Object ob_phone = getSimID.invoke(telephonyManager);
            if (ob_phone != null) {
                simNumber = ob_phone.toString();
            }
        } catch (Exception e) {
            Log.d("TAG", e.toString());
            // Any failure, from a missing method to an exception thrown inside it, is reported as
            // MethodNotFoundException carrying the method name; a null return value gives null
            // instead.
            throw new MethodNotFoundException(methodName);
        }
        return simNumber;

    }

    /**
     * 利用反射调用TelephonyManager按卡槽或订阅id区分的方法
     */
    private static String getReflexMethodWithId(Context context, String methodName, String id) throws MethodNotFoundException {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simNumber = null;
        try {
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());

            // Only an overload taking a single int parameter is looked up.
            Method fidIdMethod = telephonyClass.getMethod(methodName, int.class);

            Class<?>[] parameterTypes = fidIdMethod.getParameterTypes();
            Object[] parameters = new Object[parameterTypes.length];
            // The id string is converted to the parameter type; a non-numeric id makes
            // Integer.valueOf throw, which is also reported as MethodNotFoundException.
            if (parameterTypes[0].getSimpleName().equals("int")) {
                parameters[0] = Integer.valueOf(id);
            } else if (parameterTypes[0].getSimpleName().equals("long")) {
                parameters[0] = Long.valueOf(id);
            } else {
                parameters[0] = id;
            }

            // A non-null result is returned through toString, so an int state such as
            // SIM_STATE_READY comes back as its decimal string and callers parse it.
            Object ob_phone = fidIdMethod.invoke(telephonyManager, parameters);
            if (ob_phone != null) {
                simNumber = ob_phone.toString();
            }
        } catch (Exception e) {
            Log.d("TAG", e.toString());
            throw new MethodNotFoundException(methodName);
        }
        return simNumber;
    }


    /**
     * Checked exception that stands for any reflection failure, so callers can skip a single field
     * with an empty catch.
     */
    private static class MethodNotFoundException extends Exception {

        public static final long serialVersionUID = -3241033488141442594L;

        MethodNotFoundException(String info) {
            super(info);
        }
    }

    private static List<SimInfo> removeNullObj(List<SimInfo> simInfos) {
        Iterator<SimInfo> iterator = simInfos.iterator();
        while (iterator.hasNext()) {
            SimInfo next = iterator.next();
            // TextUtils.isEmpty treats null and empty numbers alike; removal goes through the
            // iterator, so the argument list itself is changed and returned.
            if(TextUtils.isEmpty(next.mNumber) || next.mSimSlotIndex < 0){
                iterator.remove();
            }
        }
        return simInfos;
    }

    /**
     * Keeps the first element of each group the HashSet deems equal, preserving order, and
     * rewrites the passed list in place before returning it.
     */
    public static List<SimInfo> removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Object element : list) {
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        return list;
    }


    @Nullable
    public static String getSecondIMSI(Context context) {
        String firstIMSI = SimCardUtils.getIMSI(context);
        String secondIMSI = null;
        // Without a first IMSI there is nothing to compare against, so null is returned at once.
        if (TextUtils.isEmpty(firstIMSI)) {
            return null;
        }
        // 有第一个IMSI，尝试获取另一个IMSI，最多尝试20个
        for (int i = 0; i < 20; i++) {
            try {
                // Ids 0 to 19 are tried in turn; the first non-empty IMSI different from the first
                // one wins, and ids whose call fails are logged and skipped.
                String tmpImsi = SimCardUtils.getReflexMethodWithId(context, "getSubscriberId", String.valueOf(i));

                if (!android.text.TextUtils.isEmpty(tmpImsi) && !tmpImsi.equals(firstIMSI)) {
                    secondIMSI = tmpImsi;
                    break;
                }
            } catch (MethodNotFoundException e) {
                Log.d("TAG", e.getMessage());
                continue;
            }
        }
        return secondIMSI;
    }

    @NonNull
    private static SimInfo getReflexSimInfo(Context context, int simNum) {
        // Fields are filled in order and the first reflective failure stops the rest; if
        // getSimOperatorNameForPhone is missing, IMEI and IMSI are kept but carrier, country,
        // ICCID and number stay unset, and the missing number makes removeNullObj drop the record.
        SimInfo simInfo = new SimInfo();
        simInfo.mSimSlotIndex = simNum;
        try {
            simInfo.mImei = SimCardUtils.getReflexMethodWithId(context, "getDeviceId", String.valueOf(simInfo.mSimSlotIndex));
            simInfo.mImsi = SimCardUtils.getReflexMethodWithId(context, "getSubscriberId", String.valueOf(simInfo.mSimSlotIndex));
            simInfo.mCarrierName = SimCardUtils.getReflexMethodWithId(context, "getSimOperatorNameForPhone", String.valueOf(simInfo.mSimSlotIndex));
            simInfo.mCountryIso = SimCardUtils.getReflexMethodWithId(context, "getSimCountryIso", String.valueOf(simInfo.mSimSlotIndex));
            simInfo.mIccId = SimCardUtils.getReflexMethodWithId(context, "getSimSerialNumber", String.valueOf(simInfo.mSimSlotIndex));
            simInfo.mNumber = SimCardUtils.getReflexMethodWithId(context, "getLine1Number", String.valueOf(simInfo.mSimSlotIndex));
        } catch (MethodNotFoundException e) {
        }
        return simInfo;
    }

}
