/*
 * Turns a scanned business card's vCard text into a map of form fields, and opens the screens
 * around a scan. forwardToScan starts a camera activity for a result, choosing the newer camera
 * screen on API 21 and above. decodeVCardToCustomer parses the vCard text into form fields, and
 * addLeadOrContact opens the lead or contact creation screen with the scan's extras. The methods
 * share no state besides the logger.
 */
package com.elvania.crm.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.vcard.CameraActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import a_vcard.android.syncml.pim.vcard.VCardException;

/**
 * 名片扫描：打开扫描相机、把vCard文本解析成表单数据、按类型打开新建线索或联系人
 */
public class VCardUtil {

    private static final Logger logger = LoggerFactory.getLogger(VCardUtil.class);

    /** 线索的类型值（扫描入口传入） */
    private static final int TYPE_LEAD = 14;

    /**
     * vCard解析为表单字段：name（姓名）、customerName（公司）、title（职务）、mobile、tel、fax、email、cust_addr（地址）、website
     *
     * @throws VCardException 不是vCard文本
     */
    public static Map<String, String> decodeVCardToCustomer(String vcard) throws VCardException {
        // The marker check is case-sensitive, so text whose begin line is in lowercase is
        // rejected.
        if (vcard == null || !vcard.contains("BEGIN:VCARD")) {
            throw new VCardException("not a vCard");
        }
        Map<String, String> entity = new HashMap<String, String>();
        // 折行：下一行以空格或制表符开头时接到上一行
        String unfolded = vcard.replace("\r\n", "\n").replaceAll("\n[ \t]", "");
        for (String line : unfolded.split("\n")) {
            int colon = line.indexOf(':');
            // Skips lines with no colon and lines that start with one; splitting at the first
            // colon keeps later colons, as in URLs, inside the value.
            if (colon <= 0) {
                continue;
            }
            // Only the head is uppercased, so property names and TYPE parameters match in any case
            // while the value keeps its case.
            String head = line.substring(0, colon).toUpperCase();
            String value = line.substring(colon + 1).trim();
            String[] headParts = head.split(";");
            String name = headParts[0];
            if (value.isEmpty()) {
                continue;
            }
            // A later FN overwrites any name, while N is used only if no name is stored yet, so FN
            // wins whichever order the two come in.
            if ("FN".equals(name)) {
                entity.put("name", value);
            } else if ("N".equals(name) && !entity.containsKey("name")) {
                String[] n = value.split(";");
                // N is family;given;…, joined with no separator: "Wang;Wei;;;" gives "WangWei".
                entity.put("name", (n.length > 0 ? n[0] : "") + (n.length > 1 ? n[1] : ""));
            } else if ("ORG".equals(name)) {
                // Components become space-separated, e.g. "Acme;Sales" gives "Acme Sales"; a later
                // ORG overwrites an earlier one.
                entity.put("customerName", value.replace(";", " ").trim());
            } else if ("TITLE".equals(name)) {
                entity.put("title", value);
            } else if ("TEL".equals(name)) {
                String number = StringUtils.getCleanNumber(value);
                // FAX is searched in the whole head, so TYPE=WORK,FAX counts, and it takes
                // precedence over CELL.
                if (head.contains("FAX")) {
                    putFirst(entity, "fax", number);
                } else if (head.contains("CELL") || StringUtils.checkMobile(StringUtils.removePrefixOfNumber(number))) {
                    putFirst(entity, "mobile", StringUtils.removePrefixOfNumber(number));
                } else {
                    putFirst(entity, "tel", number);
                }
            } else if ("EMAIL".equals(name)) {
                putFirst(entity, "email", value);
            } else if ("ADR".equals(name)) {
                // Trimmed components are joined with no separator and empty ones vanish: ";;Road
                // 1;City;;;" gives "Road 1City".
                StringBuilder sb = new StringBuilder();
                for (String part : value.split(";")) {
                    sb.append(part.trim());
                }
                putFirst(entity, "cust_addr", sb.toString());
            } else if ("URL".equals(name)) {
                putFirst(entity, "website", value);
            }
        }
        return entity;
    }

    /**
     * Keeps the first non-empty value for a key, so the first TEL, EMAIL, ADR or URL wins, unlike
     * FN, ORG and TITLE, where later lines overwrite.
     */
    private static void putFirst(Map<String, String> entity, String key, String value) {
        if (StringUtils.hasLength(value) && !entity.containsKey(key)) {
            entity.put(key, value);
        }
    }

    /**
     * 打开名片扫描相机
     *
     * @return 是否打开了
     */
    public static boolean forwardToScan(Activity activity, int requestCode, boolean isFromMarket, String marketId) {
        try {
            Intent intent = new Intent(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? Camera2Activity.class : CameraActivity.class);
            // Market extras are added only when the flag is set and the id is non-empty; a
            // non-numeric id makes parseLong throw, which lands in the catch, so nothing starts.
            if (isFromMarket && StringUtils.hasLength(marketId)) {
                intent.putExtra("is_from_market", true);
                intent.putExtra("marketId", Long.parseLong(marketId));
            }
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return false;
        }
    }

    /**
     * 扫描结果保存为线索（type为14）或联系人：提示后打开对应的新建页，带上扫描所得的extras
     */
    public static void addLeadOrContact(Activity activity, String tips, Bundle extras) {
        if (StringUtils.hasLength(tips)) {
            Utils.showToast(tips);
        }
        // Missing extras or a missing type fall through to the contact screen; only type 14 opens
        // the lead screen.
        boolean lead = extras != null && extras.getInt("type", 0) == TYPE_LEAD;
        Intent intent = new Intent(activity, lead ? TrailCreateActivity.class : CustomerContactCreateActivity.class);
        // The extras go on unchanged, including the type key.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
