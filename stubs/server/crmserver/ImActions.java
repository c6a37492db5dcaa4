/*
 * Part of the CRM server stand-in: part im's actions, work notifications, the CRM side of chat (group ids and
 * history), the address book, cloud calls, chat reports and voice commands. Lists are tenant lists of the store
 * ("notifications", "announcements", "imGroups", "imMessages", "callRecords", "callFeedbacks", "bizSwitches",
 * "complaints", "shortcuts", "users", "departments") and the global lists "complaintReasons", "dialProblems"
 * and "speechIntents"; every answer is computed from the request and them.
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ImActions {

    /** When the server stand-in was loaded: the data file may give call times relative to it. */
    private static final long STARTED = System.currentTimeMillis();


    private ImActions() {
    }

    static void register(Map<String, Actions.Action> t) {
        // work notifications of the user
        t.put("action_get_notification_recent", ImActions::recentSessions);
        t.put("action_get_notification_unread_count", (s, r, u) -> counts(u, types(r)));
        t.put("action_get_notification_query2", (s, r, u) -> notifications(u, r, false));
        t.put("action_get_notification_unread", (s, r, u) -> notifications(u, r, true));
        t.put("action_notification_read", (s, r, u) -> {
            JsonObject n = mine(u, r.param("id"));
            if (n != null) {
                n.addProperty("read", true);
            }
            return null;
        });
        t.put("action_notification_read_all", (s, r, u) -> {
            Set<String> types = types(r);
            for (JsonObject n : own(u)) {
                if (types.contains(str(n, "messageType"))) {
                    n.addProperty("read", true);
                }
            }
            return counts(u, types);
        });
        t.put("action_get_notification_del", (s, r, u) -> {
            JsonObject n = mine(u, r.param("notificationId"));
            if (n == null) {
                throw new Actions.Failure(Actions.ERROR, "通知不存在");
            }
            u.tenant.list("notifications").remove(n);
            return null;
        });
        t.put("action_announcement_getLastest", (s, r, u) -> {
            JsonObject latest = null;
            for (JsonObject a : u.tenant.list("announcements")) {
                if (latest == null || num(a, "createDate") > num(latest, "createDate")) {
                    latest = a;
                }
            }
            return latest;
        });
        // team migration (TeamSyncActivity): a tenant's CRM chat groups and their last messages, to become IM teams
        t.put("act_team_tenant_ids", (s, r, u) -> {
            JsonArray ids = new JsonArray();
            s.store.tenants.forEach(tenant -> ids.add(tenant.dbid()));
            return ids;
        });
        t.put("act_team_tenant_check", (s, r, u) -> {
            if (migrating(s, r).record.has("teamsMigrated")) {
                throw new Actions.Failure(0, "该租户已升级");
            }
            return "ok";
        });
        t.put("act_team_tenant_complete", (s, r, u) -> {
            migrating(s, r).record.addProperty("teamsMigrated", true);
            return "ok";
        });
        t.put("act_team_tenant_users", (s, r, u) -> {
            JsonArray accounts = new JsonArray();
            for (JsonObject user : migrating(s, r).list("users")) {
                if (user.has("imAccountId")) {
                    JsonObject a = new JsonObject();
                    a.add("userId", user.get("userId"));
                    a.add("accountId", user.get("imAccountId"));
                    a.add("token", user.get("imToken"));
                    accounts.add(a);
                }
            }
            return accounts;
        });
        t.put("act_team_tenant_groups", (s, r, u) -> {
            JsonArray groups = new JsonArray();
            for (JsonObject g : migrating(s, r).list("imGroups")) {
                JsonObject group = new JsonObject();
                group.add("id", g.get("id"));
                group.add("name", g.get("name"));
                group.add("adminUserId", g.has("adminUserId") ? g.get("adminUserId") : g.getAsJsonArray("members").get(0));
                group.add("memberIds", g.get("members"));
                groups.add(group);
            }
            return groups;
        });
        t.put("act_team_tenant_count", (s, r, u) -> {
            JsonObject count = new JsonObject();
            count.addProperty("count", lastMessages(migrating(s, r)).size());
            return count;
        });
        t.put("act_team_tenant_recent_message", (s, r, u) -> {
            List<JsonObject> sessions = lastMessages(migrating(s, r));
            int page = Integer.parseInt(r.param("pageNum"));
            if (page < 1 || page > sessions.size()) {
                throw new Actions.Failure(Actions.ERROR, "会话不存在");
            }
            return sessions.get(page - 1);
        });
        // chat: the CRM group of two users, and a group's history
        t.put("act_im_group_add", ImActions::groupOf);
        t.put("act_im_group_get_history_message", ImActions::history);
        // address book: departments with their users
        t.put("act_im_address_book_get_depart_full_info", ImActions::addressBook);
        // cloud call
        t.put("action_call_history", (s, r, u) -> callPage(u, r, c -> true));
        t.put("action_call_record_detail_module", (s, r, u) -> callPage(u, r, c ->
                matches(c, "customerId", r.param("customerId")) && matches(c, "linkerId", r.param("linkerId"))
                        && matches(c, "leadId", r.param("leadId")) && matches(c, "recordId", r.param("recordId"))));
        t.put("action_call_find_mail_list", ImActions::phoneBook);
        t.put("action_call_get_call_time_info", (s, r, u) -> {
            JsonObject time = u.tenant.record.has("callTime") ? u.tenant.record.getAsJsonObject("callTime").deepCopy() : new JsonObject();
            long used = 0;
            for (JsonObject c : u.tenant.list("callRecords")) {
                used += (num(c, "duration") + 59) / 60;
            }
            long total = time.has("totalTime") ? time.get("totalTime").getAsLong() : 0;
            time.addProperty("callTime", total > 0 ? 1 : 0);
            time.addProperty("usedTime", used);
            time.addProperty("leftTime", total - used);
            return time;
        });
        t.put("action_call_dial_opera", ImActions::dial);
        t.put("action_call_stop_opera", (s, r, u) -> {
            JsonObject c = u.tenant.find("callRecords", "detailId", r.param("detailId"));
            if (c == null) {
                throw new Actions.Failure(Actions.ERROR, "通话不存在");
            }
            c.addProperty("status", "CALL");
            return null;
        });
        t.put("action_call_get_audio_url", ImActions::recording);
        t.put("action_call_list_dial_problem", (s, r, u) -> Actions.global(s, "dialProblems"));
        t.put("action_call_save_feedback_new", (s, r, u) -> {
            JsonObject f = new JsonObject();
            f.addProperty("id", s.store.nextId());
            f.addProperty("userId", u.userId());
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                f.addProperty(e.getKey(), e.getValue());
            }
            u.tenant.list("callFeedbacks").add(f);
            return null;
        });
        t.put("action_user_setting_switch_query", (s, r, u) -> bizSwitch(u, r.param("Biz_type")));
        t.put("action_user_setting_switch_save", (s, r, u) -> {
            JsonObject sw = bizSwitch(u, r.param("Biz_type"));
            sw.addProperty("on_off", "true".equals(r.param("on_off")) || "1".equals(r.param("on_off")));
            return sw;
        });
        // reporting a chat
        t.put("action_complaint_reason", (s, r, u) -> reasons(s, null));
        t.put("action_complaint_type", (s, r, u) -> reasons(s, r.param("reasonId")));
        t.put("action_complaint_report", (s, r, u) -> {
            String content = r.param("content");
            if (r.param("module") == null || r.param("reasonId") == null || content == null || content.trim().isEmpty()) {
                throw new Actions.Failure(Actions.ERROR, "投诉信息不完整");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", s.store.nextId());
            c.addProperty("userId", u.userId());
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                c.addProperty(e.getKey(), e.getValue());
            }
            u.tenant.list("complaints").add(c);
            JsonObject saved = new JsonObject();
            saved.add("id", c.get("id"));
            return saved;
        });
        // voice commands
        t.put("act_shortcut_all_info", (s, r, u) -> Store.array(u.tenant.list("shortcuts")));
        t.put("act_shortcut_speech_query", (s, r, u) -> {
            String said = r.param("name") == null ? "" : r.param("name");
            JsonArray out = new JsonArray();
            JsonElement intents = Actions.global(s, "speechIntents");
            if (intents != null) {
                for (JsonElement e : intents.getAsJsonArray()) {
                    if (said.contains(str(e.getAsJsonObject(), "keyword"))) {
                        out.add(e);
                    }
                }
            }
            return out;
        });
    }

    // ---- notifications

    private static Set<String> types(CrmServer.Request r) {
        Set<String> types = new HashSet<>();
        String json = r.param("messageTypes");
        if (json != null) {
            for (JsonElement e : CrmServer.GSON.fromJson(json, JsonArray.class)) {
                types.add(e.getAsString());
            }
        }
        return types;
    }

    private static List<JsonObject> own(Store.Session u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : u.tenant.list("notifications")) {
            if (num(n, "userId") == u.userId()) {
                out.add(n);
            }
        }
        return out;
    }

    private static JsonObject mine(Store.Session u, String id) {
        for (JsonObject n : own(u)) {
            if (String.valueOf(id).equals(str(n, "dataId"))) {
                return n;
            }
        }
        return null;
    }

    private static Object recentSessions(CrmServer s, CrmServer.Request r, Store.Session u) {
        Set<String> types = types(r);
        JsonArray out = new JsonArray();
        for (String type : types) {
            JsonObject latest = null;
            int unread = 0;
            for (JsonObject n : own(u)) {
                if (type.equals(str(n, "messageType"))) {
                    if (latest == null || num(n, "createdTime") > num(latest, "createdTime")) {
                        latest = n;
                    }
                    unread += n.has("read") && n.get("read").getAsBoolean() ? 0 : 1;
                }
            }
            if (latest != null) {
                JsonObject session = new JsonObject();
                session.addProperty("messageType", type);
                session.addProperty("unreadCount", unread);
                session.addProperty("lastUpdatedTime", num(latest, "createdTime"));
                session.add("content", latest.get("content"));
                out.add(session);
            }
        }
        return out;
    }

    private static JsonArray counts(Store.Session u, Set<String> types) {
        JsonArray out = new JsonArray();
        for (String type : types) {
            int count = 0;
            for (JsonObject n : own(u)) {
                if (type.equals(str(n, "messageType")) && !(n.has("read") && n.get("read").getAsBoolean())) {
                    count++;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("messageType", type);
            c.addProperty("name", type);
            c.addProperty("count", count);
            out.add(c);
        }
        return out;
    }

    /**
     * A work notice the server pushes to a user of the company: kept among his notifications, which the app lists, as
     * it is pushed; the answer is what the IM custom notification carries (the notice as JSON).
     */
    static String push(CrmServer s, long dbid, long userId, String type, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("dataId", String.valueOf(s.store.nextId()));
        n.addProperty("userId", userId);
        n.addProperty("messageType", type);
        n.addProperty("createdTime", System.currentTimeMillis());
        n.addProperty("read", false);
        n.addProperty("content", content);
        Store.Tenant tenant = s.store.tenant(dbid);
        synchronized (tenant) {
            tenant.list("notifications").add(n);
        }
        return n.toString();
    }

    /** The user's notifications of the types, older than endToTime when given, newest first, at most limit. */
    private static JsonArray notifications(Store.Session u, CrmServer.Request r, boolean unreadOnly) {
        Set<String> types = types(r);
        long before = r.param("endToTime") == null ? Long.MAX_VALUE : Long.parseLong(r.param("endToTime"));
        int limit = r.param("limit") == null ? 20 : Integer.parseInt(r.param("limit"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : own(u)) {
            boolean read = n.has("read") && n.get("read").getAsBoolean();
            if (types.contains(str(n, "messageType")) && num(n, "createdTime") < before && !(unreadOnly && read)) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(num(b, "createdTime"), num(a, "createdTime")));
        JsonArray out = new JsonArray();
        found.stream().limit(limit).forEach(out::add);
        return out;
    }

    // ---- chat and address book

    private static Store.Tenant migrating(CrmServer s, CrmServer.Request r) {
        Store.Tenant tenant = s.store.tenant(Long.parseLong(r.param("tenantId")));
        if (tenant == null) {
            throw new Actions.Failure(Actions.ERROR, "租户不存在");
        }
        return tenant;
    }

    /**
     * Each CRM chat group's last message, as the migration replays it: a group of two is a chat between its members
     * (isTwoGroup 1, the receiver the other member), a larger one a group (the receiver the group).
     */
    private static List<JsonObject> lastMessages(Store.Tenant tenant) {
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonObject g : tenant.list("imGroups")) {
            JsonObject last = null;
            for (JsonObject m : tenant.list("imMessages")) {
                if (str(m, "groupId").equals(str(g, "id")) && (last == null || num(m, "createdTime") > num(last, "createdTime"))) {
                    last = m;
                }
            }
            if (last == null) {
                continue;
            }
            JsonArray members = g.getAsJsonArray("members");
            boolean two = members.size() == 2;
            JsonObject session = new JsonObject();
            session.addProperty("dbId", tenant.dbid());
            session.addProperty("isTwoGroup", two ? 1 : 0);
            session.add("senderId", last.get("senderId"));
            session.addProperty("receiverId", !two ? num(g, "id")
                    : members.get(0).getAsString().equals(str(last, "senderId")) ? members.get(1).getAsLong() : members.get(0).getAsLong());
            session.add("createdDate", last.get("createdTime"));
            session.add("content", last.get("content"));
            session.add("msgId", last.get("msgId"));
            session.add("msgType", last.get("msgType"));
            sessions.add(session);
        }
        return sessions;
    }

    private static Object groupOf(CrmServer s, CrmServer.Request r, Store.Session u) {
        String a = r.param("userId1");
        String b = r.param("userId2");
        if (a == null || b == null) {
            throw new Actions.Failure(Actions.ERROR, "缺少用户");
        }
        for (JsonObject g : u.tenant.list("imGroups")) {
            Set<String> members = new HashSet<>();
            g.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
            if (members.size() == 2 && members.contains(a) && members.contains(b)) {
                return g.get("id").getAsLong();
            }
        }
        JsonObject g = new JsonObject();
        long id = s.store.nextId();
        g.addProperty("id", id);
        JsonArray members = new JsonArray();
        members.add(a);
        members.add(b);
        g.add("members", members);
        u.tenant.list("imGroups").add(g);
        return id;
    }

    private static Object history(CrmServer s, CrmServer.Request r, Store.Session u) {
        String group = r.param("groupId");
        long before = r.param("endToTime") == null ? Long.MAX_VALUE : Long.parseLong(r.param("endToTime"));
        int limit = r.param("limit") == null ? 20 : Integer.parseInt(r.param("limit"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : u.tenant.list("imMessages")) {
            if (String.valueOf(group).equals(str(m, "groupId")) && num(m, "createdTime") < before) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(num(b, "createdTime"), num(a, "createdTime")));
        JsonArray out = new JsonArray();
        found.stream().limit(limit).forEach(out::add);
        return out;
    }

    private static Object addressBook(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonArray out = new JsonArray();
        for (JsonObject d : u.tenant.list("departments")) {
            JsonObject dept = d.deepCopy();
            JsonArray users = new JsonArray();
            for (JsonObject user : u.tenant.list("users")) {
                if (str(user, "deptId").equals(str(d, "id"))) {
                    JsonObject e = Actions.userDetail(u.tenant, user);
                    e.addProperty("id", str(user, "userId"));
                    e.addProperty("deleted", "N");
                    users.add(e);
                }
            }
            dept.add("userList", users);
            out.add(dept);
        }
        return out;
    }

    // ---- cloud call

    private static Object callPage(Store.Session u, CrmServer.Request r, java.util.function.Predicate<JsonObject> which) {
        int page = r.param("currentPage") == null ? 1 : Integer.parseInt(r.param("currentPage"));
        int limit = r.param("limit") == null ? 20 : Integer.parseInt(r.param("limit"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : u.tenant.list("callRecords")) {
            if (c.has("secondsAgo")) {
                // a call the data file places that long before the server started
                c.addProperty("createdDate", STARTED - num(c, "secondsAgo") * 1000);
                c.addProperty("lastCallTime", c.get("createdDate").getAsLong());
                c.remove("secondsAgo");
            }
            if (num(c, "userId") == u.userId() && which.test(c)) {
                found.add(c);
            }
        }
        found.sort((a, b) -> Long.compare(num(b, "createdDate"), num(a, "createdDate")));
        int pages = Math.max(1, (found.size() + limit - 1) / limit);
        JsonArray rows = new JsonArray();
        found.stream().skip((long) (page - 1) * limit).limit(limit).forEach(rows::add);
        JsonObject p = new JsonObject();
        p.addProperty("curpage", page);
        p.addProperty("curEnd", pages);
        p.addProperty("hasNext", page < pages);
        p.add("resultList", rows);
        return p;
    }

    /**
     * Numbers of the customers' contacts and leads: one row per contact with a phone; with a keyword, the rows whose
     * name or a number holds it.
     */
    private static Object phoneBook(CrmServer s, CrmServer.Request r, Store.Session u) {
        int page = r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage"));
        int size = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize"));
        String keyword = r.param("keyword") == null ? "" : r.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (String[] source : new String[][]{{"contacts", "contact"}, {"leads", "leads"}, {"customers", "customer"}}) {
            for (JsonObject o : u.tenant.list(source[0])) {
                if (o.has("phone") || o.has("mobile") || o.has("tel")) {
                    JsonObject c = new JsonObject();
                    c.add("id", o.has("id") ? o.get("id") : o.get("custId"));
                    c.addProperty("flag", source[1]);
                    c.add("name", o.has("name") ? o.get("name") : o.get("custName"));
                    // the customer a contact works for, a lead's company, a customer's own name
                    c.add("custName", o.has("customerName") ? o.get("customerName") : o.has("compName") ? o.get("compName") : o.get("name"));
                    c.add("phone", o.has("mobile") ? o.get("mobile") : o.get("phone"));
                    c.add("tel", o.get("tel"));
                    c.add("compTel", o.get("compTel"));
                    if (str(c, "name").contains(keyword) || str(c, "phone").contains(keyword)
                            || str(c, "tel").replace("-", "").contains(keyword)) {
                        found.add(c);
                    }
                }
            }
        }
        JsonArray items = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).forEach(items::add);
        JsonObject p = new JsonObject();
        p.addProperty("currentPage", page);
        p.addProperty("totalPages", Math.max(1, (found.size() + size - 1) / size));
        p.add("items", items);
        return p;
    }

    /** A call is recorded and the device dials it itself (callType 0): no call-back exchange is here. */
    private static Object dial(CrmServer s, CrmServer.Request r, Store.Session u) {
        String callee = r.param("calleeNbr");
        if (callee == null || callee.isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "被叫号码不能为空");
        }
        long id = s.store.nextId();
        JsonObject c = new JsonObject();
        c.addProperty("detailId", id);
        c.addProperty("recordId", id);
        c.addProperty("sessionId", "s" + id);
        c.addProperty("userId", u.userId());
        c.addProperty("createdDate", System.currentTimeMillis());
        c.addProperty("lastCallTime", c.get("createdDate").getAsLong());
        c.addProperty("status", "CALL");
        c.addProperty("duration", 0);
        for (String f : new String[]{"calleeNbr", "callerNbr", "calleeName", "customerId", "linkerId", "leadId", "comeFrom"}) {
            if (r.param(f) != null) {
                c.addProperty(f, r.param(f));
            }
        }
        u.tenant.list("callRecords").add(c);
        JsonObject result = new JsonObject();
        result.addProperty("sessionID", "s" + id);
        result.addProperty("detailId", String.valueOf(id));
        result.addProperty("calleeNbr", callee);
        result.addProperty("calleeDisplayNbr", callee);
        result.addProperty("displayNbr", r.param("callerNbr"));
        result.addProperty("callType", 0);
        return result;
    }

    /**
     * The recording of a call the call platform recorded (isRecord): here no voice travels, so it is silence of the
     * call's length (8 kHz, 8-bit mono WAV), kept with the stored files. A call without one answers 204, as the app
     * reads it.
     */
    private static Object recording(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject c = u.tenant.find("callRecords", "detailId", r.param("detailId"));
        if (c == null) {
            throw new Actions.Failure(Actions.ERROR, "通话不存在");
        }
        if (num(c, "isRecord") != 1) {
            throw new Actions.Failure(204, "没有录音");
        }
        if (!c.has("audioUrl")) {
            int length = (int) num(c, "duration") * 8000;
            java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + length).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(length);
            java.util.Arrays.fill(wav.array(), 44, 44 + length, (byte) 0x80);
            String key = s.store.keepFile(new Store.Upload("call_" + str(c, "detailId") + ".wav", wav.array()));
            c.addProperty("audioUrl", r.baseUrl + "/files/" + key);
        }
        return c;
    }

    private static JsonObject bizSwitch(Store.Session u, String type) {
        String key = u.userId() + "/" + type;
        JsonObject sw = u.tenant.find("bizSwitches", "key", key);
        if (sw == null) {
            sw = new JsonObject();
            sw.addProperty("key", key);
            sw.addProperty("on_off", false);
            u.tenant.list("bizSwitches").add(sw);
        }
        return sw;
    }

    // ---- chat reports

    private static JsonArray reasons(CrmServer s, String parent) {
        JsonArray out = new JsonArray();
        JsonElement all = Actions.global(s, "complaintReasons");
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (parent == null ? !o.has("parentId") : parent.equals(str(o, "parentId"))) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    // ---- helpers

    private static boolean matches(JsonObject o, String field, String value) {
        return value == null || value.isEmpty() || "0".equals(value) || value.equals(str(o, field));
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static long num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : 0;
    }
}
