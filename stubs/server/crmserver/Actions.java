/*
 * Part of the CRM server stand-in: the table of actions. An action's name is the URL path the app sends
 * ("/" + the action's resource name, without the slash here); each computes its answer from the request and the
 * store. Actions in OPEN need no session; every other one needs the session "code" header that a login gave.
 * Each part of the app adds its own lines to the tables.
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Actions {

    /** Result codes, as the app's Common.HttpStatusCode and its callers read them. */
    static final int OK = 200;
    static final int SESSION_ERROR = 401;
    static final int ERROR = 500;
    static final int WRONG_PASSWORD = 40000;

    /** An answer that is an error: its result code and message. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Action {
        Object run(CrmServer server, CrmServer.Request req, Store.Session session);
    }

    static final Map<String, Action> OPEN = new HashMap<>();
    static final Map<String, Action> TABLE = new HashMap<>();

    static {
        // start: login, base data, the start-up checks
        OPEN.put("act_login", Actions::login);
        OPEN.put("act_get_login_info", Actions::login);
        OPEN.put("action_loadingPage", (s, r, u) -> global(s, "loadingPage"));
        OPEN.put("check_version", (s, r, u) -> global(s, "version"));
        TABLE.put("act_get_base_data", Actions::baseData);
        TABLE.put("act_get_base_data_relogin", Actions::baseData);
        TABLE.put("act_get_user_info", (s, r, u) -> userDetail(u.tenant, u.user));
        TABLE.put("action_common_loadCboValue", Actions::cboValues);
        TABLE.put("action_update_experience_status", (s, r, u) -> {
            u.tenant.record.addProperty("experienceStatus", Integer.parseInt(r.param("experienceStatus")));
            return null;
        });
        // the session the app's logout hands on (its login is gone by then)
        OPEN.put("act_login_pwd", (s, r, u) -> {
            s.store.sessions.remove(r.param("code") != null ? r.param("code") : String.valueOf(r.code));
            return null;
        });
        TABLE.put("act_upload_to_file_system", Actions::upload);
        // start: what the main screen's tabs ask for on opening
        TABLE.put("act_auth_apps", (s, r, u) -> u.tenant.list("authzApps"));
        // the start page of an authorised app (AuthzAppActivity): the app of clientID dbid.userId.appId, from its company's list
        OPEN.put("act_auth_app", (s, r, u) -> {
            String[] client = r.param("clientID").split("\\.");
            return s.store.tenant(Long.parseLong(client[0])).find("authzApps", "appId", client[2]);
        });
        TABLE.put("action_common_getUnit", (s, r, u) -> {
            JsonObject unit = new JsonObject();
            unit.add("unit", u.tenant.record.get("unit"));
            return unit;
        });
        TABLE.put("getContractCheckStatus", (s, r, u) -> u.tenant.list("contractCheckStatus"));
        TABLE.put("action_get_realtion_dept", Actions::relatedDepartments);
        // the staff pickers: the users a user manages in a module, or the users of his department and those under it
        TABLE.put("action_crmRight_getUnderUserInfoByMRgiht", (s, r, u) -> {
            Set<Long> managed = new HashSet<>();
            for (JsonObject m : u.tenant.list("manageUsers")) {
                if (r.param("module") == null || r.param("module").equals(m.get("module").getAsString())) {
                    managed.add(m.get("userId").getAsLong());
                }
            }
            return subordinates(u, d -> true, managed::contains);
        });
        TABLE.put("action_department_getUnderDepartInfo", (s, r, u) -> {
            Set<Long> below = departmentsBelow(u);
            return subordinates(u, below::contains, id -> true);
        });
        TABLE.put("action_getSelfList", (s, r, u) -> {
            List<JsonObject> own = new java.util.ArrayList<>();
            for (JsonObject g : u.tenant.list("selfGroups")) {
                if (g.get("ownerId").getAsLong() == u.userId()) {
                    own.add(g);
                }
            }
            return own;
        });
        // start: SyncDataService (login log, this device's call-history switch and calls)
        TABLE.put("action_login_log", (s, r, u) -> {
            JsonObject log = new JsonObject();
            log.addProperty("userId", u.userId());
            log.addProperty("deviceID", r.param("deviceID"));
            log.addProperty("time", System.currentTimeMillis());
            u.tenant.list("loginLogs").add(log);
            return null;
        });
        TABLE.put("action_call_get_sync_enable", (s, r, u) ->
                u.tenant.find("syncSwitches", "key", u.userId() + "/" + r.param("deviceID")));
        TABLE.put("action_call_set_sync_enable", (s, r, u) -> {
            String key = u.userId() + "/" + r.param("deviceID");
            synchronized (u.tenant) {
                JsonObject sw = u.tenant.find("syncSwitches", "key", key);
                if (sw == null) {
                    sw = new JsonObject();
                    sw.addProperty("key", key);
                    sw.addProperty("deviceID", r.param("deviceID"));
                    u.tenant.list("syncSwitches").add(sw);
                }
                sw.addProperty("enabled", "1".equals(r.param("enabled")));
            }
            return null;
        });
        TABLE.put("action_call_sync_device_history", (s, r, u) -> {
            List<JsonObject> calls = u.tenant.list("deviceCalls");
            for (JsonElement e : CrmServer.GSON.fromJson(r.param("callHistory"), JsonArray.class)) {
                JsonObject call = e.getAsJsonObject();
                call.addProperty("userId", u.userId());
                call.addProperty("deviceID", r.param("deviceID"));
                calls.add(call);
            }
            return null;
        });
        // start: register, reset password, the demo account, device binding
        StartActions.register(OPEN, TABLE);
        // customer: customers, contacts, high seas, nearby, favourites, tags, duplicate check
        CustomerActions.register(TABLE);
        // sales and market: leads, opportunities, contracts, market activities, statistics, tenant and orders
        SalesActions.register(TABLE);
        // market activities: the list by whose they are, states, detail, transfer, sign-ups, share and QR codes
        MarketActions.register(TABLE);
        // approval, schedule
        OfficeActions.register(TABLE);
        // feed: mail and the dynamic feed
        FeedActions.register(TABLE);
        // im: work notifications, chat groups, address book, cloud call, chat reports, voice commands
        ImActions.register(TABLE);
        // leads and opportunities: lists' filters, status and stage, conversion, products, competitors, uploads
        LeadOppoActions.register(TABLE);
    }

    private Actions() {
    }

    static JsonObject envelope(int code, Object data, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.add("data", data == null ? null : CrmServer.GSON.toJsonTree(data));
        o.addProperty("errorMsg", errorMsg);
        return o;
    }

    static JsonObject answer(CrmServer server, CrmServer.Request req) {
        Action open = OPEN.get(req.action);
        Action action = open != null ? open : TABLE.get(req.action);
        if (action == null) {
            return envelope(ERROR, null, "unknown action: " + req.action);
        }
        Store.Session session = req.code == null ? null : server.store.sessions.get(req.code);
        if (session != null && req.dbid != null && session.tenant != null
                && !req.dbid.equals(String.valueOf(session.tenant.dbid()))) {
            // the user's other company, chosen after the login
            Store.Tenant chosen = server.store.tenant(Long.parseLong(req.dbid));
            JsonObject user = chosen == null ? null : chosen.find("users", "userId", session.user.get("userId").getAsString());
            if (user != null) {
                session = new Store.Session(chosen, user);
                server.store.sessions.put(req.code, session);
            }
        }
        if (open == null && session == null) {
            return envelope(SESSION_ERROR, null, "登录已失效，请重新登录");
        }
        try {
            return envelope(OK, action.run(server, req, session), null);
        } catch (Failure f) {
            return envelope(f.code, null, f.getMessage());
        }
    }

    // ---- start ----

    private static Object login(CrmServer s, CrmServer.Request r, Store.Session session) {
        String name = r.param("username");
        String pwd = r.param("pwd");
        if (name == null || pwd == null) {
            throw new Failure(ERROR, "用户名或密码不能为空");
        }
        JsonObject user = StartActions.user(s, name);
        if (user == null) {
            throw new Failure(WRONG_PASSWORD, "用户名或密码错误");
        }
        String plain;
        try {
            plain = Aes.decrypt(pwd);
        } catch (IllegalArgumentException e) {
            throw new Failure(WRONG_PASSWORD, "密码错误");
        }
        if (!user.has("password") || !plain.equals(user.get("password").getAsString())) {
            throw new Failure(WRONG_PASSWORD, "密码错误");
        }
        List<Store.Tenant> tenants = new java.util.ArrayList<>();
        for (Store.Tenant t : s.store.tenants) {
            if (t.find("users", "userId", user.get("userId").getAsString()) != null) {
                tenants.add(t);
            }
        }
        return loginAnswer(s, user, tenants, r.baseUrl);
    }

    /**
     * A new session of the user and the login the app reads: one service per company of the user, none for an
     * account that has no company yet.
     */
    static JsonObject loginAnswer(CrmServer s, JsonObject user, List<Store.Tenant> tenants, String baseUrl) {
        JsonObject login = new JsonObject();
        login.addProperty("code", s.store.newSession(tenants.isEmpty() ? null : tenants.get(0), user));
        for (String f : new String[]{"userId", "userName", "displayName", "tmpUser", "isActivated", "charge", "dbUserId"}) {
            if (user.has(f)) {
                login.add(f, user.get(f));
            }
        }
        if (!tenants.isEmpty()) {
            login.add("isChargeUser", tenants.get(0).record.get("isChargeUser"));
            login.add("isExpired", tenants.get(0).record.get("isExpired"));
            JsonArray services = new JsonArray();
            for (Store.Tenant t : tenants) {
                services.add(tenantOf(t, t.find("users", "userId", user.get("userId").getAsString()), baseUrl));
            }
            login.add("services", services);
        }
        return login;
    }

    /** The tenant record as the user sees it, every URL of it pointing at this server. */
    static JsonObject tenantOf(Store.Tenant t, JsonObject user, String baseUrl) {
        JsonObject o = t.record.deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().contains("${base}")) {
                o.addProperty(e.getKey(), e.getValue().getAsString().replace("${base}", baseUrl));
            }
        }
        o.add("userId", user.get("userId"));
        o.add("userName", user.get("userName"));
        o.add("displayName", user.get("displayName"));
        o.add("isadmin", user.get("isadmin"));
        return o;
    }

    private static Object baseData(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject o = new JsonObject();
        o.add("userDetail", userDetail(u.tenant, u.user));
        JsonArray rights = new JsonArray();
        for (JsonObject right : u.tenant.list("rights")) {
            if (right.get("userId").getAsLong() == u.userId()) {
                rights.add(right);
            }
        }
        o.add("rights", rights);
        o.add("manageUsers", Store.array(u.tenant.list("manageUsers")));
        o.add("departments", Store.array(u.tenant.list("departments")));
        o.add("isActivated", u.user.get("isActivated"));
        o.add("charge", u.user.get("charge"));
        o.add("dbUserId", u.user.get("dbUserId"));
        return o;
    }

    static JsonObject userDetail(Store.Tenant t, JsonObject user) {
        JsonObject d = user.deepCopy();
        d.remove("password");
        d.remove("device");
        return d;
    }

    private static Object cboValues(CrmServer s, CrmServer.Request r, Store.Session u) {
        String ids = r.param("id");
        Set<String> types = ids == null ? null : new HashSet<>(Arrays.asList(ids.split(",")));
        JsonArray out = new JsonArray();
        for (JsonObject v : u.tenant.list("cboValues")) {
            if (types == null || types.contains(v.get("id").getAsString())) {
                out.add(v);
            }
        }
        return out;
    }

    /** The user's new picture: kept on the image host (static.example, the file port), and his photo from now on. */
    private static Object upload(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonArray urls = new JsonArray();
        for (Store.Upload f : r.files.values()) {
            urls.add("http://static.example/" + s.store.keepFile(f));
        }
        if (urls.size() == 0) {
            throw new Failure(ERROR, "没有文件");
        }
        u.user.add("photoUrl", urls.get(0));
        return urls.size() == 1 ? urls.get(0) : urls;
    }

    /**
     * The cloud-storage upload the Qiniu stand-in sends (fields key, token, file): the file is kept under its key and
     * the answer is the storage's own {key, hash, name, size}, or {error}.
     */
    static JsonObject qiniuUpload(CrmServer s, CrmServer.Request r) {
        JsonObject o = new JsonObject();
        Store.Upload file = r.files.get("file");
        if (file == null || r.param("token") == null) {
            o.addProperty("error", file == null ? "no file" : "no token");
            return o;
        }
        String key = r.param("key") != null ? r.param("key") : file.name;
        s.store.files.put(key, file);
        o.addProperty("key", key);
        o.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file.bytes)));
        o.addProperty("name", file.name);
        o.addProperty("size", file.bytes.length);
        return o;
    }

    /** The users (with their departmentId) of the departments and user ids asked for, and those departments. */
    private static JsonObject subordinates(Store.Session u, java.util.function.LongPredicate department,
                                           java.util.function.LongPredicate user) {
        JsonArray users = new JsonArray();
        JsonArray departments = new JsonArray();
        for (JsonObject d : u.tenant.list("departments")) {
            long id = d.get("id").getAsLong();
            if (!department.test(id) || !d.has("userList")) {
                continue;
            }
            boolean any = false;
            for (JsonElement e : d.getAsJsonArray("userList")) {
                if (user.test(e.getAsJsonObject().get("userId").getAsLong())) {
                    JsonObject employee = e.getAsJsonObject().deepCopy();
                    employee.addProperty("departmentId", id);
                    employee.add("username", employee.get("displayName")); // the name the employee picker shows
                    users.add(employee);
                    any = true;
                }
            }
            if (any) {
                JsonObject dept = d.deepCopy();
                dept.remove("userList");
                departments.add(dept);
            }
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        o.add("departments", departments);
        return o;
    }

    /** The user's own department and every department under it, as id and name. */
    private static Object relatedDepartments(CrmServer s, CrmServer.Request r, Store.Session u) {
        List<JsonObject> departments = u.tenant.list("departments");
        Set<Long> ids = departmentsBelow(u);
        JsonArray related = new JsonArray();
        for (JsonObject d : departments) {
            if (ids.contains(d.get("id").getAsLong())) {
                JsonObject child = new JsonObject();
                child.add("id", d.get("id"));
                child.add("name", d.get("deptName"));
                related.add(child);
            }
        }
        return related;
    }

    /** The ids of the user's own department and every department under it. */
    private static Set<Long> departmentsBelow(Store.Session u) {
        List<JsonObject> departments = u.tenant.list("departments");
        Set<Long> ids = new HashSet<>();
        ids.add(u.user.get("deptId").getAsLong());
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject d : departments) {
                if (ids.contains(d.get("parentId").getAsLong())) {
                    grew |= ids.add(d.get("id").getAsLong());
                }
            }
        }
        return ids;
    }

    // ---- helpers every part uses ----

    static JsonElement global(CrmServer s, String name) {
        return s.store.global.get(name);
    }

    static JsonElement field(JsonObject o, String name) {
        return o.get(name);
    }

    /**
     * One page of a list as the app's PageList reads it: the records whose text holds the keyword (param "keyword",
     * when given), page "curpage" (or "currentPage", "pageNo"; from 1) of "pageSize" records (default 20).
     */
    static JsonObject page(List<JsonObject> list, CrmServer.Request r) {
        String keyword = r.param("keyword");
        List<JsonObject> matched = new java.util.ArrayList<>();
        synchronized (list) {
            for (JsonObject o : list) {
                if (keyword == null || keyword.isEmpty() || o.toString().contains(keyword)) {
                    matched.add(o);
                }
            }
        }
        String pageParam = r.param("curpage") != null ? r.param("curpage")
                : r.param("currentPage") != null ? r.param("currentPage") : r.param("pageNo");
        int current = pageParam == null ? 1 : Math.max(1, Integer.parseInt(pageParam));
        int pageSize = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize"));
        return pageOf(matched, current, pageSize);
    }

    /** Page "current" (from 1) of "pageSize" rows, as the app's PageList reads it. */
    static JsonObject pageOf(List<? extends JsonElement> rows, int current, int pageSize) {
        int pages = (rows.size() + pageSize - 1) / pageSize;
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * pageSize; i < Math.min(rows.size(), current * pageSize); i++) {
            items.add(rows.get(i));
        }
        JsonObject p = new JsonObject();
        p.addProperty("currentPage", current);
        p.addProperty("totalPages", pages);
        p.addProperty("totalCount", rows.size());
        p.addProperty("pageSize", pageSize);
        p.addProperty("hasNext", current < pages);
        p.add("items", items);
        return p;
    }
}
