/*
 * Part of the CRM server stand-in: the market activities' own actions (M1-M7): the activity list by whose
 * activities they are, each activity's state, its detail and summary, termination and transfer. An activity's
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

    private MarketActions() {
    }

    static void register(Map<String, Actions.Action> table) {
        table.put("action_market_act_req", MarketActions::list);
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
     * 3 those he takes part in, 4 those of the owners in "queryOwnerIds"; kept to the name in "name", sorted by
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
                if (kept && (r.param("name") == null || o.get("name").getAsString().contains(r.param("name")))) {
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
            case 4008: return "草稿";
            case 4009: return "（新建）审批中";
            case 4010: return "已否决";
            default: return "（变更）审批中";
        }
    }

    /** a date field as milliseconds (the form sends them as text), 0 when it has none */
    static long millis(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : Long.parseLong(e.getAsString());
    }
}
