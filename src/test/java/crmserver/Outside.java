package crmserver;

import java.util.Map;

/**
 * What happens at the server stand-in outside the app: the text of the SMS sent to a number and the code drawn in the
 * image captcha a device was shown, as a person reads them, and a new version of the app that the vendor publishes; a
 * work notice the server pushes.
 */
public final class Outside {

    private Outside() {
    }

    /** The last SMS the server sent to the mobile number, or null. */
    public static String sms(CrmServer server, String mobile) {
        com.google.gson.JsonObject sms = server.store.global.getAsJsonObject("sms");
        return sms == null || !sms.has(mobile) ? null : sms.get(mobile).getAsString();
    }

    /** The code of the captcha image the server drew last for a device. */
    public static String captcha(CrmServer server) {
        String code = null;
        for (Map.Entry<String, com.google.gson.JsonElement> e : server.store.global.getAsJsonObject("captchas").entrySet()) {
            code = e.getValue().getAsString();
        }
        return code;
    }

    /** Publishes a new version of the app: its number, name and notes (one per line), and its package to download. */
    public static void publishVersion(CrmServer server, int code, String name, String notes, byte[] apk) {
        String key = "icrm-" + name + ".apk";
        server.store.files.put(key, new Store.Upload(key, apk));
        com.google.gson.JsonObject version = server.store.global.getAsJsonObject("version");
        version.addProperty("code", code);
        version.addProperty("name", name);
        version.addProperty("functions", notes.replace("\n", "\r\n"));
        version.addProperty("url", "http://downloads.example/" + key);
    }

    /** A picture (the digits drawn as the captcha draws them), as a PNG file holds it. */
    public static byte[] png(String digits) {
        return StartActions.png(digits);
    }

    /** The records the server keeps in a list of the company (as JSON). */
    public static java.util.List<String> kept(CrmServer server, long dbid, String list) {
        java.util.List<String> records = new java.util.ArrayList<>();
        Store.Tenant tenant = server.store.tenant(dbid);
        synchronized (tenant) { // as the server changes its lists
            tenant.list(list).forEach(o -> records.add(o.toString()));
        }
        return records;
    }

    /** Whether the session code (the login's) is live at the server. */
    public static boolean signedIn(CrmServer server, String code) {
        return server.store.sessions.containsKey(code);
    }

    /** The server pushes a work notice to a user of the company (his IM account) through the IM service. */
    public static void push(CrmServer server, long dbid, long userId, String account, String type, String content) {
        com.netease.nimlib.sdk.LocalStore.get().push(account, ImActions.push(server, dbid, userId, type, content));
    }

    /** An approval form of the company has no icon (the server then sends none for it). */
    public static void formWithoutIcon(CrmServer server, long dbid, long id) {
        server.store.tenant(dbid).find("approvalTemplates", "id", String.valueOf(id)).remove("icon");
    }

    /** The company adds an approval role that nobody holds yet, at the server only. */
    public static void vacantRole(CrmServer server, long dbid, long id, String name) {
        com.google.gson.JsonObject role = new com.google.gson.JsonObject();
        role.addProperty("id", id);
        role.addProperty("name", name);
        server.store.tenant(dbid).list("approvalRoles").add(role);
    }

    /** The company takes on a colleague in its first department, at the server only. */
    public static void hire(CrmServer server, long dbid, long userId, String displayName) {
        com.google.gson.JsonObject member = new com.google.gson.JsonObject();
        member.addProperty("id", String.valueOf(userId));
        member.addProperty("userId", userId);
        member.addProperty("displayName", displayName);
        server.store.tenant(dbid).list("departments").get(0).getAsJsonArray("userList").add(member);
    }

    /** The storage the company has used (MB; its service has 5 GB), at the server only. */
    public static void storageUsed(CrmServer server, long dbid, double megabytes) {
        server.store.tenant(dbid).record.getAsJsonObject("service").addProperty("currentStorage", megabytes);
    }

    /** The company adds products named name01, name02, ... to its catalogue, at the server only. */
    public static void products(CrmServer server, long dbid, String name, int count) {
        for (int i = 1; i <= count; i++) {
            com.google.gson.JsonObject product = new com.google.gson.JsonObject();
            product.addProperty("id", 7200 + i);
            product.addProperty("name", String.format("%s%02d", name, i));
            product.addProperty("unit", "个");
            server.store.tenant(dbid).list("products").add(product);
        }
    }
}
