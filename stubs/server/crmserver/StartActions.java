/*
 * Part of the CRM server stand-in: the start part's actions before and around a login. The server plays the SMS
 * gateway: a code sent to a mobile number is a new random one per request, kept with the message text in
 * "sms" (number -> text), as a person would read it on the phone. The image captcha is a PNG drawn from the
 * server's own random code, one per device (the app's "deviceID" header). A registered account waits in
 * "accounts" until it names its company, which becomes a tenant of its own with the user as its admin; a demo
 * ("experience") visitor picks a role and logs in as that role's user of the experience tenant.
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StartActions {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Days of the trial a new company gets. */
    private static final int TRIAL_DAYS = 15;

    private StartActions() {
    }

    static void register(Map<String, Actions.Action> open, Map<String, Actions.Action> table) {
        // register and reset password: captcha, SMS or voice code, the account
        open.put("action_check_image_code", (s, r, u) -> {
            JsonObject ok = new JsonObject();
            String code = state(s, "captchas").has(device(r)) ? state(s, "captchas").get(device(r)).getAsString() : null;
            ok.addProperty("success", code != null && code.equalsIgnoreCase(r.param("vCode")));
            return ok;
        });
        open.put("action_registCheckUsername", (s, r, u) -> user(s, r.param("username")) != null ? "0" : "1");
        open.put("action_get_code", sending("userCode"));
        open.put("action_get_voice_code", sending("mobile"));
        open.put("action_register", StartActions::registerAccount);
        open.put("action_init_company_info", StartActions::initCompany);
        open.put("action_validate_account", (s, r, u) -> {
            JsonObject user = user(s, r.param("account"));
            if (user == null) {
                throw new Actions.Failure(Actions.ERROR, "该账号未注册");
            }
            send(s, user.get("mobile").getAsString());
            return "验证码已发送至手机" + mask(user.get("mobile").getAsString());
        });
        open.put("action_validate_code", (s, r, u) -> {
            checkCode(s, mobileOf(s, r.param("account")), r.param("code"));
            return "验证通过";
        });
        open.put("action_reset_password", (s, r, u) -> {
            String mobile = mobileOf(s, r.param("account"));
            checkCode(s, mobile, r.param("code"));
            for (JsonObject user : records(s, mobile)) {
                user.addProperty("password", r.param("pwd"));
            }
            state(s, "codes").remove(mobile);
            return "密码已重置，请用新密码登录";
        });
        // the demo account: a code to the visitor's mobile (the answer holds it too: the app fills it in when the
        // SMS is late), his details, a role, then a login as that role
        open.put("action_experience_get_code", (s, r, u) -> send(s, r.param("account")));
        open.put("action_experience_get_roles_list", (s, r, u) -> {
            checkCode(s, r.param("account"), r.param("code"));
            JsonObject visitor = visitor(s, r.param("account"));
            state(s, "visitorOfDevice").addProperty(device(r), r.param("account"));
            JsonObject roles = new JsonObject();
            if (!visitor.has("name")) {
                roles.addProperty("redirect", "inputTryInfo");
            } else if (!visitor.has("roleId")) {
                roles.addProperty("redirect", "chooseRole");
            } else {
                roles.add("roleId", visitor.get("roleId"));
                roles.addProperty("userId", roleUser(s, visitor.get("roleId").getAsInt()).get("userId").getAsString());
            }
            return roles;
        });
        open.put("action_experience_input_try_info", (s, r, u) -> {
            JsonElement account = state(s, "visitorOfDevice").get(device(r));
            if (account == null) {
                throw new Actions.Failure(Actions.ERROR, "请先验证手机号");
            }
            JsonObject visitor = visitor(s, account.getAsString());
            for (String field : new String[]{"name", "companyName", "positionName", "email"}) {
                visitor.addProperty(field, r.param(field));
            }
            JsonObject roles = new JsonObject();
            roles.addProperty("redirect", "chooseRole");
            return roles;
        });
        open.put("action_experience_selectRoleMobile", (s, r, u) -> {
            int roleId = Integer.parseInt(r.param("roleId"));
            JsonObject roleUser = roleUser(s, roleId);
            visitor(s, r.param("account")).addProperty("roleId", roleId);
            JsonObject roles = new JsonObject();
            roles.addProperty("roleId", roleId);
            roles.addProperty("userId", roleUser.get("userId").getAsString());
            return roles;
        });
        open.put("action_experience_login", (s, r, u) -> {
            for (Store.Tenant t : s.store.tenants) {
                JsonObject user = t.find("users", "userId", r.param("userId"));
                if (user != null && user.has("roleId")) {
                    return Actions.loginAnswer(s, user, List.of(t), r.baseUrl);
                }
            }
            throw new Actions.Failure(Actions.ERROR, "体验账号不存在");
        });
        // the package of the edition (0 standard, 1 UAT, 2 VIP) the company has moved to
        table.put("action_checkPackage", (s, r, u) -> {
            for (JsonElement p : s.store.global.getAsJsonArray("packages")) {
                if (p.getAsJsonObject().get("condition").getAsString().equals(r.param("condition"))) {
                    return p;
                }
            }
            throw new Actions.Failure(Actions.ERROR, "没有该版本的安装包");
        });
        // the push account of the user's device, as the vendor's push service names it
        table.put("action_sync_proxy_account", (s, r, u) -> {
            String key = u.userId() + "/" + r.param("deviceType");
            synchronized (u.tenant) {
                JsonObject account = u.tenant.find("pushAccounts", "key", key);
                if (account == null) {
                    account = new JsonObject();
                    account.addProperty("key", key);
                    u.tenant.list("pushAccounts").add(account);
                }
                account.addProperty("userId", u.userId());
                account.addProperty("deviceType", r.param("deviceType"));
                account.addProperty("accountId", r.param("accountId"));
            }
            return null;
        });
        // me: the user's own details, his contract reminders, deleting his account
        table.put("act_save_user_info", (s, r, u) -> {
            String[][] fields = {{"displayName", "displayName"}, {"gender", "gender"}, {"addHome", "homeAddress"},
                    {"telWork", "workTel"}, {"mobile", "mobile"}, {"remark", "remark"}};
            for (String[] f : fields) {
                if (r.param(f[0]) != null) {
                    u.user.addProperty(f[1], r.param(f[0]));
                }
            }
            return null;
        });
        table.put("action_select_contract_notify", (s, r, u) -> {
            JsonObject notify = u.tenant.find("contractNotifies", "userId", String.valueOf(u.userId()));
            return notify != null ? notify : new JsonObject();
        });
        table.put("action_save_contract_notify", (s, r, u) -> {
            JsonObject notify = u.tenant.find("contractNotifies", "userId", String.valueOf(u.userId()));
            if (notify == null) {
                notify = new JsonObject();
                notify.addProperty("userId", u.userId());
                u.tenant.list("contractNotifies").add(notify);
            }
            for (String f : new String[]{"beforeEnddate", "beforePlanDate", "remitNotify", "enddateMoneyNotify",
                    "beforeEnddateNotify", "beforePlanDateNotify"}) {
                notify.addProperty(f, r.param(f));
            }
            return null;
        });
        table.put("action_logout", (s, r, u) -> {
            String userId = String.valueOf(u.userId());
            for (Store.Tenant t : s.store.tenants) {
                t.list("users").remove(t.find("users", "userId", userId));
                for (JsonObject d : t.list("departments")) {
                    if (d.has("userList")) {
                        JsonArray members = d.getAsJsonArray("userList");
                        for (int i = members.size() - 1; i >= 0; i--) {
                            if (members.get(i).getAsJsonObject().get("userId").getAsString().equals(userId)) {
                                members.remove(i);
                            }
                        }
                    }
                }
            }
            s.store.sessions.values().removeIf(session -> session.userId() == u.userId());
            return null;
        });
        // device binding: a code to the account's mobile, and the device it verifies
        table.put("action_crmUser_getUserDeviceInfo", (s, r, u) -> {
            JsonObject device = u.user.getAsJsonObject("device").deepCopy();
            JsonArray verified = device.has("verified") ? device.getAsJsonArray("verified") : new JsonArray();
            if (verified.contains(new com.google.gson.JsonPrimitive(String.valueOf(r.param("deviceNum"))))) {
                device.addProperty("bind", "0");
            }
            device.remove("verified");
            return device;
        });
        table.put("action_common_getCode", sending("userCode"));
        table.put("action_common_validateCode", (s, r, u) -> {
            checkCode(s, r.param("account"), r.param("code"));
            JsonObject device = u.user.getAsJsonObject("device");
            if (!device.has("verified")) {
                device.add("verified", new JsonArray());
            }
            device.getAsJsonArray("verified").add(r.param("deviceNum"));
            state(s, "codes").remove(r.param("account"));
            return null;
        });
    }

    // ---- codes ----

    /** The action that sends a code to the number in the parameter and says so. */
    private static Actions.Action sending(String param) {
        return (s, r, u) -> {
            send(s, r.param(param));
            return "验证码已发送";
        };
    }

    /** Sends a new random six-digit code to the mobile number by SMS (or by a call that reads out the text); answers it. */
    private static String send(CrmServer s, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Actions.Failure(Actions.ERROR, "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        synchronized (s.store) {
            state(s, "codes").addProperty(mobile, code);
            state(s, "sms").addProperty(mobile, "验证码:" + code + " ，5分钟内有效，请勿泄露。【智销云】");
        }
        return code;
    }


    private static void checkCode(CrmServer s, String mobile, String code) {
        JsonElement sent = state(s, "codes").get(String.valueOf(mobile));
        if (sent == null || !sent.getAsString().equals(code)) {
            throw new Actions.Failure(Actions.ERROR, "验证码错误");
        }
    }

    /** The image captcha of the asking device: a new random four-digit code, drawn as a PNG. */
    static byte[] captcha(CrmServer s, CrmServer.Request r) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(RANDOM.nextInt(10));
        }
        state(s, "captchas").addProperty(device(r), code.toString());
        return png(code.toString());
    }

    private static String device(CrmServer.Request r) {
        return r.device == null ? "" : r.device;
    }

    /** A named map of the server's state outside the tenants (codes, captchas, the demo visitors). */
    private static JsonObject state(CrmServer s, String name) {
        synchronized (s.store) {
            if (!s.store.global.has(name)) {
                s.store.global.add(name, new JsonObject());
            }
            return s.store.global.getAsJsonObject(name);
        }
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    // ---- accounts and companies ----

    /** The first user record of a login name or mobile number: in a company, else a registered account. */
    static JsonObject user(CrmServer s, String name) {
        List<JsonObject> found = records(s, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every user record of a login name or mobile number: one per company, or the account without one. */
    private static List<JsonObject> records(CrmServer s, String name) {
        List<JsonObject> found = new ArrayList<>();
        for (Store.Tenant t : s.store.tenants) {
            JsonObject user = t.find("users", "userName", name);
            if (user == null) {
                user = t.find("users", "mobile", name);
            }
            if (user != null) {
                found.add(user);
            }
        }
        for (JsonElement e : accounts(s)) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(name)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static String mobileOf(CrmServer s, String account) {
        JsonObject user = user(s, account);
        return user == null ? account : user.get("mobile").getAsString();
    }

    static JsonArray accounts(CrmServer s) {
        synchronized (s.store) {
            if (!s.store.global.has("accounts")) {
                s.store.global.add("accounts", new JsonArray());
            }
            return s.store.global.getAsJsonArray("accounts");
        }
    }

    private static Object registerAccount(CrmServer s, CrmServer.Request r, Store.Session u) {
        String mobile = r.param("username");
        if (user(s, mobile) != null) {
            throw new Actions.Failure(Actions.ERROR, "该手机号已注册");
        }
        checkCode(s, mobile, r.param("authCode"));
        if (r.param("password") == null || r.param("password").length() < 6) {
            throw new Actions.Failure(Actions.ERROR, "密码不能少于6位");
        }
        JsonObject account = new JsonObject();
        long id = s.store.nextId();
        account.addProperty("userId", id);
        account.addProperty("loginId", id);
        account.addProperty("userName", mobile);
        account.addProperty("mobile", mobile);
        account.addProperty("password", r.param("password"));
        account.addProperty("displayName", mobile);
        account.addProperty("comeFrom", r.param("comeFrom"));
        accounts(s).add(account);
        state(s, "codes").remove(mobile);
        return String.valueOf(id);
    }

    /**
     * The registered account names its company: a new tenant on trial, with the account as its admin in a department
     * of the company's name, the admin's rights and the lookup values of the seeded tenant.
     */
    private static Object initCompany(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject account = null;
        for (JsonElement e : accounts(s)) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(r.param("userId"))) {
                account = e.getAsJsonObject();
            }
        }
        if (account == null) {
            throw new Actions.Failure(Actions.ERROR, "账号不存在或已有企业");
        }
        Store.Tenant template = s.store.tenants.get(0);
        JsonObject record = template.record.deepCopy();
        long dbid = s.store.nextId();
        record.addProperty("dbid", dbid);
        record.addProperty("companyId", dbid);
        record.addProperty("servicesname", r.param("name"));
        record.addProperty("experienceStatus", 0);
        record.addProperty("serviceDaysAvailable", TRIAL_DAYS);
        record.addProperty("startTime", LocalDate.now().toString());
        record.addProperty("endTime", LocalDate.now().plusDays(TRIAL_DAYS).toString());
        record.addProperty("isChargeUser", "0");
        record.addProperty("isExpired", 0);
        Store.Tenant tenant = new Store.Tenant(record);
        long userId = account.get("userId").getAsLong();
        JsonObject admin = account.deepCopy();
        admin.addProperty("displayName", r.param("contactor"));
        admin.addProperty("deptId", 1);
        admin.addProperty("isadmin", 1);
        admin.addProperty("tmpUser", 0);
        admin.addProperty("isActivated", "1");
        admin.addProperty("charge", 0);
        admin.addProperty("dbUserId", userId);
        admin.addProperty("imAccountId", "u" + userId);
        admin.addProperty("imToken", "u" + userId);
        JsonObject device = new JsonObject();
        device.addProperty("isOn", "0");
        device.addProperty("bind", "0");
        admin.add("device", device);
        tenant.list("users").add(admin);
        JsonObject member = new JsonObject();
        member.addProperty("id", String.valueOf(userId));
        member.addProperty("userId", userId);
        member.addProperty("userName", account.get("userName").getAsString());
        member.addProperty("displayName", r.param("contactor"));
        member.addProperty("deptId", 1);
        member.addProperty("deptName", r.param("name"));
        member.addProperty("mobile", account.get("mobile").getAsString());
        member.addProperty("imAccountId", "u" + userId);
        JsonObject department = new JsonObject();
        department.addProperty("id", 1);
        department.addProperty("deptName", r.param("name"));
        department.addProperty("name", r.param("name"));
        department.addProperty("parentId", 0);
        JsonArray members = new JsonArray();
        members.add(member);
        department.add("userList", members);
        tenant.list("departments").add(department);
        JsonObject templateAdmin = template.find("users", "isadmin", "1");
        for (JsonObject right : template.list("rights")) {
            if (templateAdmin != null && right.get("userId").getAsLong() == templateAdmin.get("userId").getAsLong()) {
                JsonObject own = right.deepCopy();
                own.addProperty("userId", userId);
                tenant.list("rights").add(own);
            }
        }
        for (JsonObject value : template.list("cboValues")) {
            tenant.list("cboValues").add(value.deepCopy());
        }
        synchronized (s.store) {
            s.store.tenants.add(tenant);
            accounts(s).remove(account);
        }
        return 1;
    }

    // ---- the demo account ----

    private static JsonObject visitor(CrmServer s, String account) {
        JsonObject visitors = state(s, "visitors");
        synchronized (s.store) {
            if (!visitors.has(account)) {
                visitors.add(account, new JsonObject());
            }
            return visitors.getAsJsonObject(account);
        }
    }

    /** The experience tenant's user who plays the role (1 boss, 2 director, 3 sales). */
    private static JsonObject roleUser(CrmServer s, int roleId) {
        for (Store.Tenant t : s.store.tenants) {
            JsonObject user = t.find("users", "roleId", String.valueOf(roleId));
            if (user != null) {
                return user;
            }
        }
        throw new Actions.Failure(Actions.ERROR, "暂无该角色的体验账号");
    }

    /** The new-version page the app shows: the name and the notes of the version published last. */
    static String versionNotes(CrmServer s) {
        JsonObject version = s.store.global.getAsJsonObject("version");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>")
                .append(version.get("name").getAsString()).append("</h1><ul>");
        for (String note : version.get("functions").getAsString().split("\r\n")) {
            html.append("<li>").append(note).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    // ---- the captcha image ----

    /** Lit segments (bits a..g: top, upper right, lower right, bottom, lower left, upper left, middle) of 0-9. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** The digits as seven-segment figures, dark on white, in a grey-scale PNG of 100 x 40. */
    static byte[] png(String digits) {
        int width = 100;
        int height = 40;
        byte[][] pixels = new byte[height][width];
        for (byte[] row : pixels) {
            java.util.Arrays.fill(row, (byte) 0xFF);
        }
        for (int i = 0; i < digits.length(); i++) {
            int on = SEGMENTS[digits.charAt(i) - '0'];
            int x = 8 + i * 23;
            int[][] bars = {{x, 6, 14, 3}, {x + 11, 6, 3, 14}, {x + 11, 20, 3, 14}, {x, 31, 14, 3},
                    {x, 20, 3, 14}, {x, 6, 3, 14}, {x, 19, 14, 3}};
            for (int b = 0; b < 7; b++) {
                if ((on & (1 << b)) != 0) {
                    for (int py = bars[b][1]; py < bars[b][1] + bars[b][3]; py++) {
                        java.util.Arrays.fill(pixels[py], bars[b][0], bars[b][0] + bars[b][2], (byte) 0x20);
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (byte[] row : pixels) {
                    z.write(0);
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 0)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
