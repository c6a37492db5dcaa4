/*
 * Part of the CRM server stand-in: the actions of leads and opportunities beyond their list, form and detail
 * (SalesActions): the lists' filters and sort, a lead's status, close reason and tags, its conversion to a customer,
 * an opportunity's first stage and customer name, follow, transfer, stage, sales staff, products, competitors and
 * uploaded files, a report's drill-down. Records
 * are kept in the tenant's lists ("leads", "opportunities", "customers", "contacts", "products", "competitors",
 * "oppoProducts", "oppoCompetitors", "documents"); the choices a screen offers come from the seed's lists
 * ("leadStatuses", "leadCloseReasons", "oppoStages", "oppoLoseReasons", "competitorItems").
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class LeadOppoActions {

    private LeadOppoActions() {
    }

    static void register(Map<String, Actions.Action> table) {
        // leads: the list with its owners, search, filters and sort; status; conversion to a customer
        table.put("action_trail_list", (s, r, u) -> list(u, "leads", r));
        // a lead made in the app comes from its user's entry, as the seeded ones (the call screen reads its source)
        Actions.Action leadSave = table.get("action_create_trail");
        table.put("action_create_trail", (s, r, u) -> {
            JsonObject lead = (JsonObject) leadSave.run(s, r, u);
            synchronized (u.tenant) {
                lead.addProperty("dataSource", 1);
            }
            return lead;
        });
        table.put("action_updateForMobile_trail", (s, r, u) -> {
            JsonObject lead = record(u, "leads", r.param("id"));
            JsonObject status = u.tenant.find("leadStatuses", "status", r.param("status"));
            synchronized (u.tenant) {
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("CONSTANT_OWNERID") && !e.getKey().equals("status")) {
                        lead.addProperty(e.getKey(), e.getValue());
                    }
                }
                if (status != null) { // a status change; a new location sends the lead's own
                    lead.add("status", status.get("status"));
                    lead.add("statusName", status.get("statusName"));
                }
            }
            return lead;
        });
        table.put("getCloseReasonList", (s, r, u) -> {
            JsonObject item = new JsonObject();
            item.addProperty("comboxid", -1);
            item.addProperty("mappingName", "closeReason");
            item.addProperty("ftype", "combobox");
            item.add("values", Store.array(u.tenant.list("leadCloseReasons")));
            JsonArray items = new JsonArray();
            items.add(item);
            return items;
        });
        table.put("updateCloseReason", (s, r, u) -> {
            JsonObject lead = record(u, "leads", r.param("id"));
            if (u.tenant.find("leadCloseReasons", "id", r.param("closeReasonId")) == null) {
                throw new Actions.Failure(Actions.ERROR, "请选择关闭原因");
            }
            synchronized (u.tenant) {
                lead.addProperty("closeReason", r.param("closeReasonId"));
            }
            return lead;
        });
        table.put("action_trail_checkcustometype", (s, r, u) -> checkCustomer(u, record(u, "leads", r.param("id"))));
        table.put("action_trail_transfernewcusCon", (s, r, u) -> {
            JsonObject lead = record(u, "leads", r.param("leadsId"));
            JsonObject customer = new JsonObject();
            customer.addProperty("id", s.store.nextId());
            customer.addProperty("name", r.param("customer[name]"));
            customer.addProperty("dataSource", 1);
            customer.addProperty("ownerId", Long.parseLong(r.param("CONSTANT_OWNERID")));
            if (r.param("customer[cust_pool]") != null) { // the pool it returns to
                customer.addProperty("cust_pool", r.param("customer[cust_pool]"));
            }
            if (r.param("customer[deptId]") != null) {
                customer.addProperty("deptId", r.param("customer[deptId]"));
            }
            customer.addProperty("tel", text(lead, "compTel"));
            customer.addProperty("createdDate", now());
            customer.addProperty("updatedDate", now());
            customer.addProperty("lastContactDate", String.valueOf(System.currentTimeMillis()));
            u.tenant.list("customers").add(customer);
            JsonObject contact = new JsonObject();
            contact.addProperty("id", s.store.nextId());
            contact.addProperty("name", r.param("contact[name]"));
            contact.addProperty("mobile", text(lead, "mobile"));
            contact.add("customerId", customer.get("id"));
            contact.add("customerName", customer.get("name"));
            contact.add("ownerId", customer.has("ownerId") ? customer.get("ownerId") : null);
            contact.addProperty("createdDate", now());
            contact.addProperty("updatedDate", now());
            u.tenant.list("contacts").add(contact);
            u.tenant.list("leads").remove(lead);
            return customer;
        });
        table.put("action_trail_transferUpdateMineCus", (s, r, u) -> {
            JsonObject lead = record(u, "leads", r.param("leadsId"));
            JsonObject customer = record(u, "customers", r.param("customerId"));
            JsonObject contact = r.param("contactId") == null ? null : u.tenant.find("contacts", "id", r.param("contactId"));
            synchronized (u.tenant) {
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    String key = e.getKey();
                    if (key.startsWith("customerKV[")) {
                        customer.addProperty(key.substring(11, key.length() - 1), e.getValue());
                    } else if (key.startsWith("contactKV[") && contact != null) {
                        contact.addProperty(key.substring(10, key.length() - 1), e.getValue());
                    }
                }
                if (customer.has("poolId")) { // a pool's customer is claimed by the converting user
                    customer.remove("poolId");
                    customer.addProperty("ownerId", Long.parseLong(r.param("CONSTANT_OWNERID")));
                }
            }
            u.tenant.list("leads").remove(lead);
            return customer;
        });
        // a lead's tags: set by the tag screen, shown with its detail
        Actions.Action customerTags = table.get("action_bizTag_addTags");
        table.put("action_bizTag_addTags", (s, r, u) -> {
            if (!"Leads".equals(r.param("module"))) {
                return customerTags.run(s, r, u);
            }
            JsonArray tags = new JsonArray();
            for (String id : r.param("tagIds").split(",")) {
                JsonObject tag = u.tenant.find("tags", "id", id);
                if (tag != null) {
                    tags.add(tag);
                }
            }
            for (String id : r.param("itemIds").split(",")) {
                JsonObject lead = record(u, "leads", id);
                synchronized (u.tenant) {
                    lead.add("tags", tags);
                }
            }
            return null;
        });
        Actions.Action leadDetail = table.get("action_trail_detail");
        table.put("action_trail_detail", (s, r, u) -> {
            JsonObject base = (JsonObject) leadDetail.run(s, r, u);
            base.add("tags", record(u, "leads", r.param("id")).get("tags"));
            return base;
        });
        // the colleagues a conflicting lead can be handed to
        table.put("action_trail_transfer_pre", (s, r, u) -> {
            JsonArray members = new JsonArray();
            for (JsonObject user : u.tenant.list("users")) {
                if (user.get("userId").getAsLong() != u.userId()) {
                    JsonObject m = new JsonObject();
                    m.add("userId", user.get("userId"));
                    m.add("displayName", user.get("displayName"));
                    members.add(m);
                }
            }
            return members;
        });
        // opportunities: the list, follow, transfer, stage, products and competitors
        table.put("action_oppo_list", (s, r, u) -> list(u, "opportunities", r));
        // a new opportunity starts at the first stage; a saved one names its customer ("custId")
        Actions.Action oppoSave = table.get("action_oppo_save");
        table.put("action_oppo_save", (s, r, u) -> {
            JsonObject oppo = customerName(u, (JsonObject) oppoSave.run(s, r, u));
            JsonObject stage = u.tenant.list("oppoStages").get(0);
            synchronized (u.tenant) {
                if (text(oppo, "stageId").isEmpty()) {
                    oppo.addProperty("stageId", text(stage, "id"));
                    oppo.add("stageName", stage.get("name"));
                }
            }
            return oppo;
        });
        Actions.Action oppoUpdate = table.get("action_oppo_update");
        table.put("action_oppo_update", (s, r, u) -> customerName(u, (JsonObject) oppoUpdate.run(s, r, u)));
        // an opportunity's sales staff (PaticipantActivity): the owner, its sales ("sharedUsers") and project members ("middleUsers")
        table.put("action_oppo_loadSharedUsers", (s, r, u) -> CustomerActions.team(u, record(u, "opportunities", r.param("id"))));
        table.put("action_oppo_share", (s, r, u) -> {
            JsonObject oppo = record(u, "opportunities", r.param("oppoId"));
            JsonArray users = new JsonArray();
            for (String id : r.param("userIds").split(",")) {
                if (!id.isEmpty()) {
                    users.add(id);
                }
            }
            synchronized (u.tenant) {
                oppo.add("0".equals(r.param("middle")) ? "middleUsers" : "sharedUsers", users);
            }
            return CustomerActions.team(u, oppo);
        });
        // a report's drill-down: the opportunities of the report's people ("createByIds") closing in its dates
        table.put("action_oppo_H5_list", (s, r, u) -> {
            List<String> owners = r.param("createByIds") == null ? null : Arrays.asList(r.param("createByIds").split(","));
            List<JsonObject> out = new ArrayList<>();
            synchronized (u.tenant) {
                for (JsonObject o : u.tenant.list("opportunities")) {
                    String day = text(o, "finishDate");
                    if ((owners == null || owners.contains(text(o, "ownerId")))
                            && (r.param("startDate") == null || day.compareTo(r.param("startDate")) >= 0)
                            && (r.param("endDate") == null || day.compareTo(r.param("endDate")) <= 0)) {
                        out.add(o);
                    }
                }
            }
            JsonObject page = Actions.page(out, r);
            page.addProperty("unit", "元");
            page.add("opportunitys", page.get("items"));
            return page;
        });
        // the opportunities of a customer or contact ("module" customer or contact, "id")
        table.put("action_oppo_listByModule", (s, r, u) -> {
            String field = "contact".equalsIgnoreCase(r.param("module")) ? "contactId" : "custId";
            List<JsonObject> out = new ArrayList<>();
            synchronized (u.tenant) {
                for (JsonObject o : u.tenant.list("opportunities")) {
                    if (text(o, field).equals(r.param("id"))) {
                        out.add(o);
                    }
                }
            }
            JsonObject page = Actions.page(out, r);
            page.addProperty("unit", "元");
            page.add("opportunitys", page.get("items"));
            return page;
        });
        // an opportunity's detail says whether the user follows it
        Actions.Action oppoDetail = table.get("action_oppo_detailView");
        table.put("action_oppo_detailView", (s, r, u) -> {
            JsonObject base = (JsonObject) oppoDetail.run(s, r, u);
            JsonObject entity = base.getAsJsonObject("entity");
            if (!entity.has("attention")) {
                entity.addProperty("attention", "0");
            }
            return base;
        });
        // follow ("type" the current state: 1 followed, so it is dropped)
        table.put("action_oppo_attention", (s, r, u) -> {
            JsonObject oppo = record(u, "opportunities", r.param("id"));
            synchronized (u.tenant) {
                oppo.addProperty("attention", "1".equals(r.param("type")) ? "0" : "1");
            }
            return null;
        });
        table.put("action_oppo_move", (s, r, u) -> {
            JsonObject oppo = record(u, "opportunities", r.param("oppoId"));
            synchronized (u.tenant) {
                oppo.addProperty("ownerId", Long.parseLong(r.param("ownerId").split(",")[0]));
            }
            return null;
        });
        table.put("action_oppo_fail_findlist", (s, r, u) -> Store.array(u.tenant.list("oppoLoseReasons")));
        table.put("action_oppo_update_stage", (s, r, u) -> {
            JsonObject oppo = record(u, "opportunities", r.param("oppoId"));
            JsonObject stage = u.tenant.find("oppoStages", "id", r.param("stageId"));
            if (stage == null) {
                throw new Actions.Failure(Actions.ERROR, "没有这个销售阶段");
            }
            if ("输单".equals(text(stage, "statusName")) && u.tenant.find("oppoLoseReasons", "id", r.param("loseReason")) == null) {
                throw new Actions.Failure(Actions.ERROR, "请选择输单原因");
            }
            synchronized (u.tenant) {
                oppo.addProperty("stageId", text(stage, "id"));
                oppo.add("stageName", stage.get("name"));
                oppo.addProperty("loseReason", r.param("loseReason"));
            }
            return null;
        });
        // products: the catalogue, an opportunity's lines (product and count) and its discount
        table.put("action_product_loadProducrListForOppo", (s, r, u) -> {
            JsonObject page = Actions.page(choices(u, "products", r.param("oppoId"), "oppoProducts", "productId", null), r);
            page.add("resultList", page.get("items"));
            return page;
        });
        table.put("action_product_getSimpleInfoBySearch", (s, r, u) ->
                Store.array(choices(u, "products", r.param("id"), "oppoProducts", "productId", r.param("name"))));
        table.put("action_oppo_saveProducts", (s, r, u) -> {
            record(u, "opportunities", r.param("oppoId"));
            for (String id : r.param("productId").split(",")) {
                record(u, "products", id);
                JsonObject line = new JsonObject();
                line.addProperty("oppoId", r.param("oppoId"));
                line.addProperty("productId", id);
                line.addProperty("count", "1");
                u.tenant.list("oppoProducts").add(line);
            }
            return "";
        });
        table.put("action_oppo_loadProducts", (s, r, u) -> {
            JsonObject oppo = record(u, "opportunities", r.param("id"));
            JsonArray products = new JsonArray();
            for (JsonObject line : lines(u, "oppoProducts", r.param("id"))) {
                JsonObject p = record(u, "products", text(line, "productId")).deepCopy();
                p.add("count", line.get("count"));
                products.add(p);
            }
            JsonObject info = new JsonObject();
            double discount = oppo.has("discount") ? oppo.get("discount").getAsDouble() : 100;
            info.addProperty("discount", (int) discount);
            info.addProperty("productDiscount", discount);
            info.add("products", products);
            return info;
        });
        table.put("action_oppo_updateProductNum", (s, r, u) -> {
            JsonObject line = line(u, "oppoProducts", r.param("oppoId"), "productId", r.param("productId"));
            synchronized (u.tenant) {
                line.addProperty("count", r.param("num"));
            }
            return null;
        });
        table.put("action_product_del", (s, r, u) -> {
            u.tenant.list("oppoProducts").remove(line(u, "oppoProducts", r.param("oppoId"), "productId", r.param("productId")));
            return null;
        });
        table.put("action_oppo_updateDiscount", (s, r, u) -> {
            JsonObject oppo = record(u, "opportunities", r.param("oppoId"));
            double discount = Double.parseDouble(r.param("discount"));
            if (discount < 0 || discount > 100) {
                throw new Actions.Failure(Actions.ERROR, "折扣应在0到100之间");
            }
            synchronized (u.tenant) {
                oppo.addProperty("discount", discount);
            }
            return null;
        });
        // competitors: the tenant's, an opportunity's (with the competitor form's items)
        table.put("action_oppo_competitor_getSimpleInfoBySearch", (s, r, u) ->
                Store.array(choices(u, "competitors", r.param("id"), "oppoCompetitors", "competitorId", r.param("name"))));
        table.put("action_oppo_saveCompetitors", (s, r, u) -> {
            record(u, "opportunities", r.param("oppoId"));
            for (String id : r.param("competitorId").split(",")) {
                record(u, "competitors", id);
                JsonObject line = new JsonObject();
                line.addProperty("oppoId", r.param("oppoId"));
                line.addProperty("competitorId", id);
                u.tenant.list("oppoCompetitors").add(line);
            }
            return "";
        });
        table.put("action_oppo_loadCompetitors", (s, r, u) -> {
            record(u, "opportunities", r.param("id"));
            JsonArray competitors = new JsonArray();
            for (JsonObject line : lines(u, "oppoCompetitors", r.param("id"))) {
                JsonObject c = new JsonObject();
                for (Map.Entry<String, JsonElement> e : record(u, "competitors", text(line, "competitorId")).entrySet()) {
                    c.addProperty(e.getKey(), e.getValue().getAsString());
                }
                competitors.add(c);
            }
            JsonObject list = new JsonObject();
            list.add("items", Store.array(u.tenant.list("competitorItems")));
            list.add("competitors", competitors);
            return list;
        });
        table.put("action_oppo_deleteCompetitors", (s, r, u) -> {
            u.tenant.list("oppoCompetitors").remove(line(u, "oppoCompetitors", r.param("oppoId"), "competitorId", r.param("competitorId")));
            return null;
        });
        // an opportunity's uploaded files (the upload's log names its record, "itemid", and folder, "pid"): its documents
        Actions.Action uploadLog = table.get("batch_add_upload_log");
        table.put("batch_add_upload_log", (s, r, u) -> {
            if (r.param("itemid") != null && String.valueOf(r.param("itemTypeList")).contains("Opportunity")) {
                String[] names = r.param("fileNameList").replaceAll("^\\[|\\]$", "").split(", ");
                String[] keys = r.param("fileKeyList").replaceAll("^\\[|\\]$", "").split(", ");
                for (int i = 0; i < names.length; i++) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", s.store.nextId());
                    d.addProperty("type", 1);
                    d.addProperty("name", names[i]);
                    d.addProperty("fileKey", keys[i]);
                    d.addProperty("pid", r.param("pid"));
                    d.addProperty("itemid", r.param("itemid"));
                    d.addProperty("module", "Opportunity");
                    d.addProperty("userId", u.userId());
                    d.addProperty("createdDate", now());
                    u.tenant.list("documents").add(d);
                }
            }
            return uploadLog == null ? null : uploadLog.run(s, r, u);
        });
    }

    /** The records of a list not yet on the opportunity, as choices {id, label}, whose name holds the keyword when given. */
    private static List<JsonObject> choices(Store.Session u, String list, String oppoId, String lines, String field, String keyword) {
        List<String> taken = new ArrayList<>();
        for (JsonObject line : lines(u, lines, oppoId)) {
            taken.add(text(line, field));
        }
        List<JsonObject> out = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list(list)) {
                if (!taken.contains(text(o, "id")) && (keyword == null || text(o, "name").contains(keyword))) {
                    JsonObject choice = new JsonObject();
                    choice.add("id", o.get("id"));
                    choice.add("label", o.get("name"));
                    out.add(choice);
                }
            }
        }
        return out;
    }

    private static List<JsonObject> lines(Store.Session u, String lines, String oppoId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject line : u.tenant.list(lines)) {
                if (text(line, "oppoId").equals(oppoId)) {
                    out.add(line);
                }
            }
        }
        return out;
    }

    private static JsonObject line(Store.Session u, String lines, String oppoId, String field, String id) {
        for (JsonObject line : lines(u, lines, oppoId)) {
            if (text(line, field).equals(id)) {
                return line;
            }
        }
        throw new Actions.Failure(Actions.ERROR, "记录不存在或已删除");
    }

    /** The opportunity, with the name of the customer its "custId" names. */
    private static JsonObject customerName(Store.Session u, JsonObject oppo) {
        JsonObject customer = u.tenant.find("customers", "id", text(oppo, "custId"));
        synchronized (u.tenant) {
            if (customer != null) {
                oppo.add("custName", customer.get("name"));
            }
        }
        return oppo;
    }

    /** Whether the user is among the record's sales ("sharedUsers") or project members ("middleUsers"). */
    private static boolean inTeam(JsonObject o, long userId) {
        for (String group : new String[] {"sharedUsers", "middleUsers"}) {
            for (JsonElement e : o.has(group) ? o.getAsJsonArray(group) : new JsonArray()) {
                if (e.getAsString().equals(String.valueOf(userId))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One page of the records, of the owners in "queryOwnerIds" when given (with "selectType" 1, the user takes part
     * in: of other owners, with the user in their team), holding the keyword ("queryName", "name" or
     * the leads search's "orname"),
     * passing the filter screen's "filters", in the order "orderBy" and "desc" ask (newest created first by default).
     */
    private static JsonObject list(Store.Session u, String list, CrmServer.Request r) {
        List<String> owners = r.param("queryOwnerIds") == null || r.param("queryOwnerIds").isEmpty() ? null
                : Arrays.asList(r.param("queryOwnerIds").split(","));
        String keyword = r.param("queryName") != null ? r.param("queryName") : r.param("name") != null ? r.param("name") : r.param("orname");
        JsonArray filters = r.param("filters") == null || r.param("filters").isEmpty() ? new JsonArray()
                : JsonParser.parseString(r.param("filters")).getAsJsonArray();
        boolean joined = "1".equals(r.param("selectType"));
        List<JsonObject> out = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list(list)) {
                if ((owners == null || owners.contains(text(o, "ownerId")) != joined) && (!joined || inTeam(o, u.userId()))
                        && (keyword == null || o.toString().contains(keyword)) && CustomerActions.matches(o, filters)) {
                    out.add(o);
                }
            }
        }
        String orderBy = r.param("orderBy") == null ? "createdDate" : r.param("orderBy");
        Comparator<JsonObject> order = Comparator.comparing(o -> text(o, orderBy));
        out.sort("0".equals(r.param("desc")) && r.param("orderBy") != null ? order : order.reversed());
        JsonObject page = Actions.page(out, r);
        page.addProperty("unit", "元");
        page.add("opportunitys", page.get("items"));
        return page;
    }

    /**
     * Whether a lead's company is a customer already: 0 none; 3 the user's own, with the fields where lead and customer
     * (or its contact of the lead's name) differ; 5 one in a pool, the same; 4 another's, with its owner.
     */
    private static JsonObject checkCustomer(Store.Session u, JsonObject lead) {
        JsonObject info = new JsonObject();
        info.add("leads", lead);
        JsonObject customer = u.tenant.find("customers", "name", text(lead, "compName"));
        int code = customer == null ? 0 : customer.has("poolId") ? 5
                : text(customer, "ownerId").equals(String.valueOf(u.userId())) ? 3 : 4;
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        info.add("retStatus", status);
        if (customer == null) {
            return info;
        }
        info.add("customer", customer);
        if (code == 4) {
            JsonObject owner = u.tenant.find("users", "userId", text(customer, "ownerId"));
            JsonObject conflict = new JsonObject();
            conflict.addProperty("fieldName", "公司名称");
            conflict.add("content", customer.get("name"));
            conflict.add("customerName", customer.get("name"));
            conflict.add("owner", owner == null ? null : owner.get("displayName"));
            JsonArray conflicts = new JsonArray();
            conflicts.add(conflict);
            info.add("infoConflict", conflicts);
            return info;
        }
        JsonArray fields = new JsonArray();
        conflict(fields, "电话", "customer", "tel", text(lead, "compTel"), text(customer, "tel"));
        JsonObject contact = null;
        for (JsonObject c : u.tenant.list("contacts")) {
            if (text(c, "customerId").equals(text(customer, "id")) && text(c, "name").equals(text(lead, "name"))) {
                contact = c;
            }
        }
        if (contact != null) {
            info.add("contactId", contact.get("id"));
            conflict(fields, "手机", "contact", "mobile", text(lead, "mobile"), text(contact, "mobile"));
        }
        info.add("conflictField", fields);
        return info;
    }

    private static void conflict(JsonArray fields, String name, String flag, String field, String leadValue, String value) {
        if (!leadValue.isEmpty() && !leadValue.equals(value)) {
            JsonObject f = new JsonObject();
            f.addProperty("fieldName", name);
            f.addProperty("destField", field);
            f.addProperty("destValue", value);
            f.addProperty("sourceValue", leadValue);
            f.addProperty("flag", flag);
            fields.add(f);
        }
    }

    private static JsonObject record(Store.Session u, String list, String id) {
        JsonObject o = id == null ? null : u.tenant.find(list, "id", id);
        if (o == null) {
            throw new Actions.Failure(Actions.ERROR, "记录不存在或已删除");
        }
        return o;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
