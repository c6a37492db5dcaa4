/*
 * Builds callable contact lists and places calls. getPhoneContacts reads the device address book
 * into one entry per contact and cleaned number, using dealPhoneNumber to normalise each number.
 * splitContact turns contacts carrying several numbers into one entry per number, getEmpPhone
 * picks a number from an employee, and dealCallPhone hands a non-empty number to PhoneUtils to
 * dial.
 */
package com.elvania.crm.util.call;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CallUtil {
    public static int CALL_COMEFROM_TYPE_1 = 1;
    public static int CALL_COMEFROM_TYPE_2 = 2;
    public static int CALL_COMEFROM_TYPE_3 = 3;
    public static int CALL_COMEFROM_TYPE_0 = 0;

    /**
     * 获取手机中的通迅录
     */
    public static ArrayList<CallContact> getPhoneContacts(Context context) {
        Cursor idCursor = null;
        Cursor phoneCursor = null;
        // LinkedHashMap keeps entries in contact-cursor order while its key drops repeats.
        LinkedHashMap<String, CallContact> map = new LinkedHashMap<String, CallContact>();
        try {
            Uri idUri = Uri.parse("content://com.android.contacts/contacts");// 访问contacts表

            ContentResolver resolver = context.getContentResolver(); // 获得ContentResolver对象
            // Reading needs the contacts permission; a SecurityException from these queries is
            // caught and whatever was gathered is returned, which is an empty list if the first
            // query failed.
            idCursor = resolver.query(idUri, new String[] { "_id", "display_name" }, null, null,
                    null);
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "contact_id", "data1" },
                    null, null, null);
            long id;
            Long contactId;
            String name;
            String phone;
            String key;
            CallContact contact;

            while (idCursor != null && idCursor.moveToNext()) {
                id = idCursor.getLong(idCursor.getColumnIndex("_id"));
                name = idCursor.getString(idCursor.getColumnIndex("display_name"));

                // 回到第一行之前，以便下面的循环遍历全部号码
                if (phoneCursor != null) {
                    // The phone cursor is rewound for each contact and scanned in full, so the
                    // cost grows with the number of contacts times the number of phone rows.
                    phoneCursor.moveToPosition(-1);
                }

                while (phoneCursor != null && phoneCursor.moveToNext()) {
                    contactId = phoneCursor.getLong(phoneCursor.getColumnIndex("contact_id"));
                    if (contactId != null) {
                        phone = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                        if (id == contactId.longValue()) {
                            phone = dealPhoneNumber(phone);
                            contact = new CallContact();
                            contact.setName(name);
                            contact.setCustName(name);
                            contact.setPhone(phone);
                            contact.setFlag("localPhone");
                            // The key joins id and cleaned number, for example id 7 and 5551234
                            // give "7:5551234". The same number listed twice for one contact is
                            // kept once.
                            key = id + ":" + phone;
                            map.put(key, contact);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            // Both cursors are closed here whether the loop finished or a SecurityException cut it
            // short.
            if (idCursor != null) {
                idCursor.close();
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return new ArrayList<CallContact>(map.values());
    }

    /**
     * 处理号码，去除多余的信息
     */
    public static String dealPhoneNumber(String phone) {

        // Null or empty input gives "".
        if (!StringUtils.hasLength(phone)) {
            return "";
        }
        // Keeps digits only, then drops a leading "86"; for example "+86 123-45" becomes "8612345"
        // and then "12345".
        phone = phone.replaceAll("[^0-9]", "");
        if (StringUtils.hasLength(phone) && phone.startsWith("86")) {
            phone = phone.replaceFirst("86", "");
        }

        return phone;
    }

    /**
     * 将每个联系人按手机、电话、公司电话拆分成多条记录，每条只保留一个号码。
     */
    public static List<CallContact> splitContact(List<CallContact> callContactList) {
        List<CallContact> splitList = new ArrayList<CallContact>();
        // Null or empty input gives a new empty list.
        if (callContactList == null || callContactList.size() == 0) {
            return splitList;
        }
        CallContact callContact = null;
        String startCompTel;
        try {
            for (CallContact callTh : callContactList) {
                startCompTel = StringUtils.hasLength(callTh.getFlag()) ? callTh.getFlag() : "";
                // 联系人类型时，公司电话改作客户名称
                if ("contact".contentEquals(startCompTel)
                        && StringUtils.hasLength(callTh.getCompTel())) {
                    callTh.setCustName(callTh.getCompTel());
                    callTh.setCompTel(null);
                }
                String phone = callTh.getPhone();
                String compTel = callTh.getCompTel();
                String tel = callTh.getTel();

                // Each non-empty number gives its own entry holding only that number: phone and
                // tel entries are clones, and the company-phone entry is the original object with
                // its other numbers cleared. A contact with phone and tel but no compTel yields
                // two entries, and one with no number yields none.
                if (StringUtils.hasLength(phone)) {
                    callContact = callTh.clone();
                    callContact.setTel(null);
                    callContact.setCompTel(null);
                    splitList.add(callContact);
                }
                if (StringUtils.hasLength(tel)) {
                    callContact = callTh.clone();
                    callContact.setPhone(null);
                    callContact.setCompTel(null);
                    splitList.add(callContact);
                }
                if (StringUtils.hasLength(compTel)) {
                    callTh.setTel(null);
                    callTh.setPhone(null);
                    splitList.add(callTh);
                }
            }
            return splitList;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return splitList;
    }

    /**
     * 从员工对象中获取电话号码（优先取phone，其次取mobile）
     */
    public static String getEmpPhone(Employee employee) {
        String phone = "";
        // phone wins over mobile, and "" is returned when neither is set; employee must not be
        // null.
        if (StringUtils.hasLength(employee.getPhone())) {
            phone = employee.getPhone();
        } else if (StringUtils.hasLength(employee.getMobile())) {
            phone = employee.getMobile();
        }
        return phone;
    }



    /**
     * 拨打电话
     * 
     * @param phone
     *        拨打的电话号码
     */
    public static void dealCallPhone(FragmentActivity fragmentActivity, String phone,
            int comeFromType, String beanType) {
        // A null or empty number is ignored and no call is started.
        if (StringUtils.hasLength(phone)) {
            PhoneUtils.callHbyPhone(fragmentActivity, phone);
        }
    }

}
