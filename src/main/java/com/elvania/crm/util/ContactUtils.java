/*
 * Reads and writes the device's contacts and call log through the ContentResolver of the
 * application Context, and toggles the sort state of a pair of TextViews. saveHbyContact calls
 * getContactId to decide between three outcomes: doing nothing, adding a phone row to an existing
 * raw contact through changeContact, or creating a new contact through addContact.
 * getDeviceCallHistory returns incoming and outgoing calls with a nonzero duration as
 * DeviceCallHistoryItem objects. Both paths need the matching contacts and call-log permissions at
 * run time.
 */
package com.elvania.crm.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.telephony.DeviceCallHistoryItem;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactUtils {

    private static final Logger logger = LoggerFactory.getLogger(ContactUtils.class);

    /**
     * Taken from MainApplication when this class first loads, so the application instance must
     * exist before any member here is touched.
     */
    public static Context m_context = MainApplication.getInstance().getContext();

    /**
     * 查找同名联系人：号码已存在返回 -1，同名联系人无该号码返回其 raw contact id，未找到返回 -2
     */
    private static int getContactId(String ownerName, String phoneNumber) {
        // A blank name or number gives -2 without querying. The scan below matches contacts by the
        // display name in R.string.call_display_name, not by ownerName, which is only checked for
        // being non-empty.
        if (!StringUtils.hasLength(ownerName) || !StringUtils.hasLength(phoneNumber)) {
            return -2;
        }

        ContentResolver resolver = m_context.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int rawIdColumn = cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID);
                int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                do {
                    String contactId = cursor.getString(idColumn);
                    String rawContactId = cursor.getString(rawIdColumn);
                    String displayName = cursor.getString(displayNameColumn);

                    // Skips contacts with an empty or different display name or no phone numbers.
                    // The continue here jumps to the outer moveToNext.
                    if (!StringUtils.hasLength(displayName)
                            || !m_context.getString(R.string.call_display_name).contentEquals(displayName)
                            || cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) <= 0) {
                        continue;
                    }

                    Cursor phones =
                            resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    try {
                        // A matching contact whose phone query is empty is passed over and the
                        // scan moves to the next contact, with the finally still closing the
                        // cursor.
                        if (phones == null || !phones.moveToFirst()) {
                            continue;
                        }

                        do {
                            int phoneColumn =
                                    phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String phoneNumberTemp = phones.getString(phoneColumn);
                            if (!StringUtils.hasLength(phoneNumberTemp)) {
                                continue;
                            }

                            // Uses exact string comparison, so formatting counts: 138 0000 and
                            // 1380000 are different numbers here.
                            if (phoneNumber.contentEquals(phoneNumberTemp)) {
                                // 号码已存在
                                return -1;
                            }
                        } while (phones.moveToNext());
                        // The first matching contact that has phone rows decides the result, and
                        // contacts after it are never examined. NAME_RAW_CONTACT_ID is parsed as
                        // an int here.
                        return Integer.valueOf(rawContactId);
                    } finally {
                        if (phones != null){
                            phones.close();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return -2;
    }

    /**
     * 保存联系人
     *
     * @throws Exception
     */
    public static void saveHbyContact(String contactName, String contactNo) throws Exception {
        boolean isChange;
        int contactId;
        // 判断是否修改
        contactId = getContactId(contactName, contactNo);
        // Routes on the result of getContactId. A positive id, such as 42, adds the number to raw
        // contact 42; -1 returns without writing; -2, or any other value, creates a new contact.
        if (contactId > 0) {
            isChange = true;
        } else if (contactId == -1) {
            // 已存在
            return;
        } else {
            isChange = false;
        }

        try {
            if (isChange) {
                changeContact(contactName, contactNo, String.valueOf(contactId));
            } else {
                addContact(contactName, contactNo);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    // 添加新联系人

    public static void addContact(String name, String phone) throws Exception {
        ContentResolver resolver = m_context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            // An empty insert creates the raw contact whose id the two data rows below attach to.
            // The name row is written before the phone row.
            Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            // 往刚才的Raw Contact中添加数据
            // 首先添加name
            values.clear();
            // 添加联系人id
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // 添加内容类型
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            // 添加名字
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);

            // insert data
            // 向联系人URI添加联系人信息
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);

            // 添加phone
            values.clear();
            // 添加联系人id
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // 添加内容类型
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // 添加手机号
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            // 添加手机号类型
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            // 添加到联系人URI
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            // Any failure is replaced by a generic message and the cause is dropped. Rows inserted
            // before the failure stay in the provider.
            throw new Exception("Save Contact Exception");
        }
    }

    // 更改联系人

    public static void changeContact(String name, String phone, String rawContactId) throws Exception {
        // Nothing existing is edited here. A new mobile phone data row is inserted into the given
        // raw contact, alongside its current numbers.
        ContentResolver resolver = m_context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            // 添加联系人id
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // 添加手机号
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            // 添加内容类型
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // 添加手机号类型
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            // 添加到联系人URI
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        } catch (Exception e) {
            throw new Exception("Save Contact Exception");
        }
    }

    /**
     * Acts as a toggle, using the view's own id as the tag key. With no tag, the call view gets
     * the desc icon and tag true; with a tag, it gets the esc icon and the tag is cleared. Either
     * way the call view becomes selected, and the app view is deselected and reset to desc with
     * its tag cleared, so switching back to it starts from desc.
     */
    public static void changeSelectedStuts(final TextView etvBackbyCall, final TextView etvBackbyApp) {
        if (null == etvBackbyCall.getTag(etvBackbyCall.getId())) {
            etvBackbyCall.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_desc_selector, 0);
            etvBackbyCall.setTag(etvBackbyCall.getId(), true);
        } else {
            etvBackbyCall.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_esc_selector, 0);
            etvBackbyCall.setTag(etvBackbyCall.getId(), null);
        }
        etvBackbyCall.setSelected(true);
        etvBackbyApp.setSelected(false);
        etvBackbyApp.setTag(etvBackbyApp.getId(), null);
        etvBackbyApp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort_desc_selector, 0);
    }

    /**
     * 获取通话记录，selection 为附加的查询条件
     */
    public static List<DeviceCallHistoryItem> getDeviceCallHistory(String selection) {
        Cursor cursor = null;
        ContentResolver cr = m_context.getContentResolver();
        List<DeviceCallHistoryItem> list = new ArrayList<>();
        try {
            String[] projection = new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};

            // Builds the where clause: for selection date > 100 it becomes ( date > 100 ) AND (
            // type = 1 OR type = 2 ) AND ( duration > 0 ) AND ( number IS NOT NULL ). This keeps
            // only incoming and outgoing calls with a duration above zero. The selection text is
            // inserted as is, so it must be a valid condition over CallLog.Calls columns.
            StringBuffer sb = new StringBuffer();
            if (StringUtils.hasLength(selection)) {
                sb.append("( " + selection + " ) AND ( ");
            } else {
                sb.append("(");
            }
            sb.append(CallLog.Calls.TYPE).append(" = ").append(CallLog.Calls.INCOMING_TYPE);
            sb.append(" OR ").append(CallLog.Calls.TYPE).append(" = ").append(CallLog.Calls.OUTGOING_TYPE);
            sb.append(" )");
            sb.append(" AND ( ").append(CallLog.Calls.DURATION).append(" > ").append(0).append(" )");
            sb.append(" AND ( ").append(CallLog.Calls.NUMBER).append(" IS NOT NULL ").append(" )");
            if (MainApplication.logger_switch_on) {
                logger.info("jdoe Query Call History SQL: where = " + sb.toString());
            }
            StringBuffer mQuery = sb;
            // The DATE ASC order returns rows oldest first, so the list comes out in that same
            // order.
            cursor = cr.query(CallLog.Calls.CONTENT_URI, projection, mQuery.toString(), null, CallLog.Calls.DATE + " ASC");

            if (null != cursor) {
                if (MainApplication.logger_switch_on) {
                    logger.info("jdoe Query Call History count: " + cursor.getCount());
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DeviceCallHistoryItem deviceCallHistoryItem =
                            new DeviceCallHistoryItem(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)),
                                    cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)),
                                    cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)),
                                    cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
                    list.add(deviceCallHistoryItem);
                    if (MainApplication.logger_switch_on) {
                        logger.info(deviceCallHistoryItem.toString());
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing permission or a bad selection, is logged. The list
            // is then returned with the items read so far, possibly empty.
            logger.error(Utils.getStackTrace(e));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

}
