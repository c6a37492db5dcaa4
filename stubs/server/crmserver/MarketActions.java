/*
 * Part of the CRM server stand-in: the market activities' own actions: the activity list by whose
 * activities they are, each activity's state, its detail, termination and transfer, its approval and change, its leads, its sign-ups and
 * their states, its share link and QR codes, its web reports; and the feedback the app's feedback page posts. An activity's
 * state is the one stored (terminated, draft, in approval, rejected), else it follows its dates: planned before
 * its start, ongoing until its end, ended after it.
 */
package crmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MarketActions {

    private static final int PAGE_SIZE = 20;
    private static final int PLANNED = 4001;
    private static final int ONGOING = 4002;
    private static final int ENDED = 4003;
    private static final int TERMINATED = 4004;
    private static final int DRAFT = 4008;
    private static final int APPROVING = 4009;
    private static final int REJECTED = 4010;
    private static final int CHANGING = 4011;

    private MarketActions() {
    }

    static void register(Map<String, Actions.Action> table) {
        table.put("action_market_act_req", MarketActions::list);
        // the edit form and the detail's info tab name the activity "activityId", as the create form's action reads it;
        // both forms offer the sign-up form's fields ("marketSignFormItems") to choose from
        Actions.Action form = table.get("action_market_act_create_req");
        Actions.Action withSignUpFields = (s, r, u) -> {
            JsonObject base = (JsonObject) form.run(s, r, u);
            base.add("fromItems", Store.array(u.tenant.list("marketSignFormItems")));
            return base;
        };
        table.put("action_market_act_create_req", withSignUpFields);
        table.put("action_market_act_edit_req", withSignUpFields);
        table.put("action_market_act_detail", (s, r, u) -> detail(u, r.param("id")));
        table.put("action_market_Act_modify_state", (s, r, u) -> {
            JsonObject o = activity(u, r.param("id"));
            if (!"TERMINATION".equals(r.param("state"))) {
                throw new Actions.Failure(Actions.ERROR, "不能改为这个状态");
            }
            synchronized (u.tenant) {
                o.addProperty("state", TERMINATED);
            }
            return new JsonObject();
        });
        // the activity's leads: those it brought ("marketActId"), unassigned ones without an owner; relating,
        // assigning and removing them
        table.put("action_market_act_list_trail", (s, r, u) -> leads(u, r, lead -> r.param("id").equals(text(lead, "marketActId"))
                && (!"0".equals(r.param("visitorType")) || !lead.has("ownerId"))));
        table.put("action_market_act_relative_trail_list", (s, r, u) -> leads(u, r, lead -> !r.param("id").equals(text(lead, "marketActId"))));
        table.put("action_market_act_relative_trail", (s, r, u) -> eachLead(u, r, lead -> lead.addProperty("marketActId", r.param("activityId"))));
        table.put("action_market_act__trail_assign", (s, r, u) -> eachLead(u, r, lead -> lead.addProperty("ownerId", Long.parseLong(r.param("userId")))));
        table.put("action_market_act__trail_del", (s, r, u) -> eachLead(u, r, lead -> lead.remove("marketActId")));
        table.put("action_market_detail_team_member", (s, r, u) -> {
            JsonObject o = activity(u, r.param("id"));
            List<String> team = new ArrayList<>(Arrays.asList(text(o, "participants").split(",")));
            team.add(0, o.get("ownerId").getAsString());
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            for (JsonObject user : u.tenant.list("users")) {
                if (team.contains(user.get("userId").getAsString())) {
                    JsonObject m = new JsonObject();
                    m.add("id", user.get("userId"));
                    m.add("userId", user.get("userId"));
                    m.add("name", user.get("displayName"));
                    m.add("displayName", user.get("displayName"));
                    members.add(m);
                }
            }
            return members;
        });
        // sign-ups: each one's state, 1 not signed up, 2 signed up (not paid when the activity charges), 3 paid,
        // 4 signed in; signing up, paying and signing in move the chosen ones on
        table.put("getSignlist", MarketActions::signUps);
        table.put("action_market_Act_filter_sign_req", (s, r, u) -> Store.array(u.tenant.list("marketSignFilters")));
        table.put("getSignEntry", (s, r, u) -> signed(u, r, 2, null));
        table.put("getSignPayment", (s, r, u) -> signed(u, r, 3, r.param("amount")));
        table.put("getSign", (s, r, u) -> signed(u, r, 4, null));
        // the reports' drill-downs: an activity's leads and sign-ups kept to the report's filters
        table.put("getTrailTransformList", (s, r, u) -> leads(u, r, lead -> text(lead, "marketActId").equals(r.param("activityId"))
                && passes(lead, r.param("filters"))));
        // share and QR codes: a QR picture drawn from the link it stands for, kept with the stored files
        table.put("action_market_act_share_get_exist_qr_code", (s, r, u) -> activity(u, r.param("activityId")).get("share"));
        table.put("action_market_act_share_get_qr_code", (s, r, u) -> {
            JsonObject act = activity(u, r.param("activityId"));
            String url = r.param("url");
            if (url == null || !url.matches("(https?|ftp|file)://\\S+")) {
                throw new Actions.Failure(Actions.ERROR, "请输入正确的链接");
            }
            JsonObject share = new JsonObject();
            share.addProperty("qrCode", qrCode(s, r, url));
            share.addProperty("link", url);
            synchronized (u.tenant) {
                act.add("share", share);
            }
            return share;
        });
        table.put("getQrCode", (s, r, u) -> {
            String id = activity(u, r.param("activityId")).get("id").getAsString();
            JsonObject codes = new JsonObject();
            codes.addProperty("link", r.baseUrl + "/market/sign?activityId=" + id);
            codes.addProperty("qrCode", qrCode(s, r, codes.get("link").getAsString()));
            codes.addProperty("applyLink", r.baseUrl + "/market/apply?activityId=" + id);
            codes.addProperty("applyQrCode", qrCode(s, r, codes.get("applyLink").getAsString()));
            return codes;
        });
        // the web reports of an activity, and the feedback that the feedback page posts
        table.put("action_market_act_analysis_list", (s, r, u) -> Store.array(u.tenant.list("marketCountMenus")));
        table.put("action_feedback_save", (s, r, u) -> {
            if (r.param("content") == null || r.param("content").trim().isEmpty()) {
                throw new Actions.Failure(Actions.ERROR, "请输入反馈内容");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s.store.nextId());
            o.addProperty("userId", u.userId());
            o.addProperty("content", r.param("content"));
            o.addProperty("version", r.param("version"));
            u.tenant.list("feedbacks").add(o);
            return o;
        });
        // an activity goes for approval by the contract's approval screens and actions, which name it by its
        // id: its document goes by the flow, and it waits in approval, new or changed
        Actions.Action contractSubmit = table.get("submitContractApproveDocument");
        table.put("submitContractApproveDocument", (s, r, u) -> u.tenant.find("marketActivities", "id", r.param("status")) == null
                ? contractSubmit.run(s, r, u) : submitted(s, u, r, activity(u, r.param("status")), null));
        Actions.Action contractResubmit = table.get("submitModifyContractApproveDocument");
        table.put("submitModifyContractApproveDocument", (s, r, u) -> {
            JsonObject d = u.tenant.find("approvalDocuments", "id", r.param("id"));
            return d == null || !d.has("marketActId") ? contractResubmit.run(s, r, u)
                    : submitted(s, u, r, activity(u, d.get("marketActId").getAsString()), d);
        });
        Actions.Action contractDocument = table.get("getDocumentInfos");
        table.put("getDocumentInfos", (s, r, u) -> u.tenant.find("marketActivities", "id", r.param("id")) == null
                ? contractDocument.run(s, r, u) : u.tenant.find("approvalDocuments", "marketActId", r.param("id")));
        // a change of an activity: its form is the edit form; the fields sent replace its own and wait for approval
        table.put("getMarketModifyData", withSignUpFields);
        Actions.Action edited = table.get("action_market_Act_edit_save_req");
        table.put("saveMarketModify", (s, r, u) -> {
            Object info = edited.run(s, r, u);
            JsonObject o = activity(u, r.param("id"));
            synchronized (u.tenant) {
                o.addProperty("state", CHANGING);
            }
            return info;
        });
        table.put("action_market_act_transform_manager", (s, r, u) -> {
            if (r.param("ids") == null || r.param("userId") == null) {
                throw new Actions.Failure(Actions.ERROR, "请选择要转移的活动和负责人");
            }
            for (String id : r.param("ids").split(",")) {
                JsonObject o = activity(u, id);
                synchronized (u.tenant) {
                    o.addProperty("ownerId", Long.parseLong(r.param("userId")));
                }
            }
            return null;
        });
    }

    /**
     * One page of the activities, as "search" asks: 0 all, 1 the user's own and those he takes part in, 2 his own,
     * 3 those he takes part in, 4 those of the owners in "queryOwnerIds"; kept to the name in "name" and the filter
     * screen's "filters", sorted by
     * "orderBy" ("desc" 1 newest first).
     */
    private static Object list(CrmServer s, CrmServer.Request r, Store.Session u) {
        String search = r.param("search") == null ? "0" : r.param("search");
        String me = String.valueOf(u.userId());
        List<String> owners = r.param("queryOwnerIds") == null ? null : Arrays.asList(r.param("queryOwnerIds").split(","));
        List<JsonObject> matched = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list("marketActivities")) {
                String owner = o.get("ownerId").getAsString();
                boolean member = o.has("participants") && Arrays.asList(o.get("participants").getAsString().split(",")).contains(me);
                boolean kept = "1".equals(search) ? owner.equals(me) || member
                        : "2".equals(search) ? owner.equals(me)
                        : "3".equals(search) ? member
                        : !"4".equals(search) || owners != null && owners.contains(owner);
                if (kept && (r.param("name") == null || o.get("name").getAsString().contains(r.param("name")))
                        && passes(o, r.param("filters"))) {
                    matched.add(shown(u, o));
                }
            }
        }
        String orderBy = "updatedDate".equals(r.param("orderBy")) ? "updatedDate" : "createdDate";
        Comparator<JsonObject> order = Comparator.comparing(o -> o.get(orderBy).getAsString());
        matched.sort("0".equals(r.param("desc")) ? order : order.reversed());
        int current = r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage"));
        return Actions.pageOf(matched, current, PAGE_SIZE);
    }

    /** the activity as the list shows it: its state code and name, its dates in milliseconds, the user's role */
    private static JsonObject shown(Store.Session u, JsonObject o) {
        JsonObject row = o.deepCopy();
        int state = state(o);
        row.addProperty("state", state);
        row.addProperty("stateCode", stateName(state));
        row.addProperty("startDate", millis(o, "startDate"));
        row.addProperty("endDate", millis(o, "endDate"));
        row.addProperty("isOutTime", state == ENDED);
        // a draft or a rejected one is submitted for approval when the tenant wants it
        row.addProperty("isSubmit", u.tenant.record.has("marketApproval") && u.tenant.record.get("marketApproval").getAsBoolean()
                && (state == DRAFT || state == REJECTED));
        if (o.get("ownerId").getAsLong() == u.userId()) {
            row.addProperty("role", "owner");
        }
        return row;
    }

    private static JsonObject detail(Store.Session u, String id) {
        JsonObject o = activity(u, id);
        JsonObject d;
        synchronized (u.tenant) {
            d = shown(u, o);
        }
        int state = state(o);
        d.addProperty("state", String.valueOf(state));
        d.addProperty("stateCode", state);
        d.addProperty("stateDesc", stateName(state));
        return d;
    }

    /** one page of an activity's sign-ups, kept to the state in "search" (0 all) and the name in "name" */
    private static Object signUps(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject act = activity(u, r.param("activityId"));
        boolean charged = "是".equals(text(act, "needCharge"));
        String state = r.param("search") == null ? "0" : r.param("search");
        List<JsonObject> matched = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list("marketSignUps")) {
                if (text(o, "activityId").equals(r.param("activityId")) && ("0".equals(state) || text(o, "status").equals(state))
                        && passes(o, r.param("filters"))
                        && (r.param("name") == null || o.get("originName").getAsString().contains(r.param("name")))) {
                    JsonObject row = o.deepCopy();
                    int status = o.get("status").getAsInt();
                    String name = status == 1 ? "未报名" : status == 2 ? (charged ? "已报名未付费" : "已报名") : status == 3 ? "已付费未签到" : "已签到";
                    row.addProperty("stateCode", name);
                    row.addProperty("statusVal", name);
                    row.add("payStandar", act.get("chargeAmount"));
                    matched.add(row);
                }
            }
        }
        return Actions.pageOf(matched, r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage")), PAGE_SIZE);
    }

    /** moves the sign-ups in "id" (a list with a trailing comma) on to the state; a payment keeps its amount and people */
    private static Object signed(Store.Session u, CrmServer.Request r, int status, String amount) {
        if (r.param("id") == null || r.param("id").replace(",", "").isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "请选择报名信息");
        }
        String[] amounts = amount == null ? new String[0] : amount.split(",");
        String[] people = amount == null || r.param("people") == null ? new String[0] : r.param("people").split(",");
        String[] ids = r.param("id").split(",");
        for (int i = 0; i < ids.length; i++) {
            JsonObject o = u.tenant.find("marketSignUps", "id", ids[i]);
            if (o == null) {
                throw new Actions.Failure(Actions.ERROR, "报名信息不存在");
            }
            synchronized (u.tenant) {
                o.addProperty("status", Math.max(status, o.get("status").getAsInt()));
                if (i < amounts.length) {
                    o.addProperty("paidAmount", amounts[i]);
                }
                if (i < people.length && !people[i].isEmpty()) {
                    o.addProperty("paidPeople", Integer.parseInt(people[i]));
                }
            }
        }
        return ids.length;
    }

    /** the activity's approval document (new, or the one it has, sent again) goes by the flow; the activity waits */
    private static long submitted(CrmServer s, Store.Session u, CrmServer.Request r, JsonObject act, JsonObject d) {
        JsonObject flow = OfficeActions.flow(u, r.param("flowId") != null ? r.param("flowId") : r.param("pageId"));
        synchronized (u.tenant) {
            if (d == null) {
                d = SalesActions.newDocument(s, u, "100001", "marketActId", act.get("id"));
            }
            d.addProperty("createOn", SalesActions.now());
            d.add("title", act.get("name"));
            OfficeActions.route(u, d, flow, r.param("cc"));
            act.addProperty("state", state(act) == CHANGING ? CHANGING : APPROVING);
            act.add("aprvdocumentid", d.get("id"));
        }
        return d.get("id").getAsLong();
    }

    /** a QR code of the text as a PNG picture kept with the stored files; its address */
    private static String qrCode(CrmServer s, CrmServer.Request r, String text) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    picture.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(picture, "png", png);
            return r.baseUrl + "/files/" + s.store.keepFile(new Store.Upload("qr_" + s.store.nextId() + ".png", png.toByteArray()));
        } catch (com.google.zxing.WriterException | java.io.IOException e) {
            throw new Actions.Failure(Actions.ERROR, "二维码生成失败");
        }
    }

    /** whether the record has each value the filters ask for (a JSON list of {filter, type, values}; a text holds it) */
    private static boolean passes(JsonObject o, String filters) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (JsonElement f : com.google.gson.JsonParser.parseString(filters).getAsJsonArray()) {
            JsonObject filter = f.getAsJsonObject();
            String value = text(o, filter.get("filter").getAsString());
            String wanted = filter.get("values").getAsString();
            if ("text".equals(filter.get("type").getAsString()) ? !value.contains(wanted)
                    : !Arrays.asList(wanted.split(",")).contains(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * one page of the leads that pass, in the order asked ("orderBy", newest created first by default), kept to the
     * name in "orname"; each says whether it has an owner and how many days it has been held
     */
    private static JsonObject leads(Store.Session u, CrmServer.Request r, java.util.function.Predicate<JsonObject> kept) {
        List<JsonObject> matched = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject lead : u.tenant.list("leads")) {
                if (kept.test(lead) && (r.param("orname") == null || lead.toString().contains(r.param("orname")))) {
                    JsonObject row = lead.deepCopy();
                    row.addProperty("distributeStatusVal", lead.has("ownerId") ? "已分配" : "未分配");
                    long held = lead.has("createdDate") ? java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(
                            lead.get("createdDate").getAsString().substring(0, 10)), java.time.LocalDate.now()) : 0;
                    row.addProperty("lastFollowPeriodVal", held + "天");
                    matched.add(row);
                }
            }
        }
        String orderBy = r.param("orderBy") == null || r.param("orderBy").isEmpty() ? "createdDate" : r.param("orderBy");
        Comparator<JsonObject> order = Comparator.comparing(o -> text(o, orderBy));
        matched.sort("0".equals(r.param("desc")) ? order : order.reversed());
        return Actions.pageOf(matched, r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage")), PAGE_SIZE);
    }

    /** changes each lead of "leadsIds"; answers how many */
    private static Object eachLead(Store.Session u, CrmServer.Request r, java.util.function.Consumer<JsonObject> change) {
        if (r.param("leadsIds") == null || r.param("leadsIds").isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "请选择线索");
        }
        int n = 0;
        for (String id : r.param("leadsIds").split(",")) {
            JsonObject lead = u.tenant.find("leads", "id", id);
            if (lead != null) {
                synchronized (u.tenant) {
                    change.accept(lead);
                }
                n++;
            }
        }
        return n;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).getAsString().isEmpty() ? o.get(field).getAsString() : "0";
    }

    static JsonObject activity(Store.Session u, String id) {
        JsonObject o = id == null ? null : u.tenant.find("marketActivities", "id", id);
        if (o == null) {
            throw new Actions.Failure(Actions.ERROR, "活动不存在或已删除");
        }
        return o;
    }

    static int state(JsonObject o) {
        if (o.has("state") && !o.get("state").getAsString().isEmpty()) {
            return o.get("state").getAsInt();
        }
        long now = System.currentTimeMillis();
        long start = millis(o, "startDate");
        long end = millis(o, "endDate");
        return start > now || start == 0 ? PLANNED : end != 0 && end < now ? ENDED : ONGOING;
    }

    private static String stateName(int state) {
        switch (state) {
            case PLANNED: return "已计划";
            case ONGOING: return "进行中";
            case ENDED: return "已结束";
            case TERMINATED: return "已终止";
            case DRAFT: return "草稿";
            case APPROVING: return "（新建）审批中";
            case REJECTED: return "已否决";
            default: return "（变更）审批中";
        }
    }

    /** a date field as milliseconds (the form sends them as text), 0 when it has none */
    static long millis(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : Long.parseLong(e.getAsString());
    }
}
