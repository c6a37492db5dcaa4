/*
 * Part of the CRM server stand-in: the actions of leads, opportunities, contracts, market activities, statistics
 * and the tenant's service and orders. Records are kept in the tenant's lists ("leads", "opportunities",
 * "contracts", "marketActivities", "orders"); the form fields, filters and stages a screen shows come from the
 * seed's lists ("leadItems", "leadFilters", "leadStatuses", "oppoItems", ...), empty when the seed has none.
 * Orders are never paid here: there is no payment service behind this server.
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SalesActions {

    private static final int PAGE_SIZE = 20;

    private SalesActions() {
    }

    static void register(Map<String, Actions.Action> table) {
        module(table, "leads", "leadItems", "leadFilters", "action_trail_list", "action_trail_createSearchView",
                "action_trail_createView", "action_create_trail", "action_trail_detail", "action_trail_del");
        table.put("action_new_trail_detail", (s, r, u) -> detail(u, "leads", "leadItems", r.param("id")));
        table.put("action_update_trail", (s, r, u) -> update(u, "leads", r));
        table.put("action_trail_transfer", (s, r, u) -> transfer(u, "leads", r.param("leadsId"), r.param("userId")));
        table.put("action_trail_findStatus", (s, r, u) -> Store.array(u.tenant.list("leadStatuses")));

        module(table, "opportunities", "oppoItems", "oppoFilters", "action_oppo_list", "action_oppo_createSearchView",
                "action_oppo_createView", "action_oppo_save", "action_oppo_detailView", "action_oppo_del");
        table.put("action_oppo_update", (s, r, u) -> update(u, "opportunities", r));
        table.put("action_oppo_stage_findList", (s, r, u) -> Store.array(u.tenant.list("oppoStages")));

        module(table, "contracts", "contractItems", "contractFilters", "action_contract_list",
                "action_contract_createSearchView", "action_contract_createView", "action_contract_save",
                "action_contract_detailView", "action_contract_delete");
        table.put("action_contract_update_contract", (s, r, u) -> update(u, "contracts", r));
        table.put("action_contract_move", (s, r, u) -> transfer(u, "contracts", r.param("contractId"), r.param("userId")));
        table.put("action_contract_paymentlist", (s, r, u) -> payments(u, r.param("id")));
        table.put("action_contract_save_payment_stage", (s, r, u) -> paymentStage(s, u, r));
        table.put("action_contract_savePaymentPlan", (s, r, u) -> paymentItem(s, u, r, "paymentPlans"));
        table.put("action_contract_savePayments", (s, r, u) -> paymentItem(s, u, r, "paymentActuals"));
        table.put("action_contract_savePaymentInvoice", (s, r, u) -> paymentItem(s, u, r, "paymentInvoices"));
        // whether contracts go through an approval: the tenant's setting, none when it has none
        table.put("getCheckApproval", (s, r, u) -> u.tenant.record.has("contractApproval")
                ? u.tenant.record.get("contractApproval").getAsString() : "N");
        // the approval document of a contract, none until one is submitted
        table.put("getDocumentInfos", (s, r, u) -> u.tenant.find("approvalDocuments", "contractId", r.param("id")));

        module(table, "marketActivities", "marketItems", "marketFilters", "action_market_act_req",
                "action_market_Act_filter_req", "action_market_act_create_req", "action_market_Act_create_save_req",
                "action_market_act_edit_req", "action_market_act_delete_item_req");
        table.put("action_market_Act_create_save_req", (s, r, u) -> activityInfo(save(s, u, "marketActivities", r)));
        table.put("action_market_Act_edit_save_req", (s, r, u) -> activityInfo(update(u, "marketActivities", r)));
        // whether a market activity is submitted for approval: the tenant's setting, no when it has none
        table.put("checkIsSubmitApproval", (s, r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("isApprove", u.tenant.record.has("marketApproval") && u.tenant.record.get("marketApproval").getAsBoolean());
            return o;
        });

        table.put("action_get_count_getMenu", (s, r, u) -> Store.array(u.tenant.list("countMenus")));
        table.put("action_crmRight_getManageredUsers", (s, r, u) -> {
            JsonArray users = new JsonArray();
            for (JsonObject m : u.tenant.list("manageUsers")) {
                if (r.param("module") == null || r.param("module").equals(m.get("module").getAsString())) {
                    users.add(m);
                }
            }
            return users;
        });
        table.put("action_get_count_info", (s, r, u) -> activityCounts(u, r));

        table.put("action_tenant_info", (s, r, u) -> service(u));
        table.put("action_trade_get_order_price", (s, r, u) -> price(r.param("orderVOJson")));
        table.put("action_trade_no", SalesActions::order);
        table.put("action_check_pay_status", SalesActions::payStatus);

        // contracts and their payments
        table.put("getPayTypes", (s, r, u) -> Store.array(u.tenant.list("payTypes")));
        for (String[] kind : new String[][] {{"plan", "paymentPlans"}, {"actual", "paymentActuals"}, {"invoicing", "paymentInvoices"}}) {
            table.put("action_contract_delete_payment_" + kind[0], (s, r, u) -> {
                JsonObject item = u.tenant.find(kind[1], "id", r.param("id"));
                if (item != null) {
                    u.tenant.list(kind[1]).remove(item);
                    if (kind[1].equals("paymentActuals")) {
                        paid(u, item.get("contractId").getAsString());
                    }
                }
                return null;
            });
        }
        table.put("action_contract_mobilePaymentlist", (s, r, u) -> paymentRecords(u, r.param("contractId")));
        table.put("action_contract_listByModule", (s, r, u) -> ofCustomer(u, r));
        // the products a contract line picks from: one page of the tenant's products, kept to the name given
        table.put("action_contract_product_list", (s, r, u) -> {
            List<JsonObject> matched = new ArrayList<>();
            synchronized (u.tenant) {
                for (JsonObject p : u.tenant.list("products")) {
                    if (r.param("name") == null || p.get("name").getAsString().contains(r.param("name"))) {
                        matched.add(p);
                    }
                }
            }
            return Actions.pageOf(matched, r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage")), PAGE_SIZE);
        });
        // one property of a contract (its status from the home page's picker)
        table.put("action_contract_updateProperty", (s, r, u) -> {
            JsonObject c = record(u, "contracts", r.param("id"));
            synchronized (u.tenant) {
                c.addProperty(r.param("propertyName"), r.param("value"));
            }
            return null;
        });
        // the contract lists of the H5 reports: the contracts, and their payments or invoices per contract
        table.put("action_contract_list_H5", (s, r, u) -> page(u, "contracts", r));
        table.put("action_back_section_list_h5", (s, r, u) -> amounts(u, r, "paymentActuals", "backAmount"));
        table.put("action_billing_list_h5", (s, r, u) -> amounts(u, r, "paymentInvoices", "billingAmount"));
        table.put("action_contract_save", (s, r, u) -> contract(s, u, save(s, u, "contracts", r), r));
        table.put("action_contract_update_contract", (s, r, u) -> contract(s, u, update(u, "contracts", r), r));
        // a change of a running contract: the fields sent replace its own; the answer is its id
        table.put("action_contract_change_contract_without_approval", (s, r, u) -> contract(s, u, update(u, "contracts", r), r).get("id").getAsLong());
        // with the tenant's contract approval: a change waits for its approval (变更审批中), the fields it sent kept with
        // the contract until its document is decided (changed); a document goes by the flow
        table.put("action_contract_change_contract_approval", (s, r, u) -> {
            JsonObject c = record(u, "contracts", r.param("id"));
            synchronized (u.tenant) {
                c.addProperty("checkstatus", 6);
                c.add("change", new com.google.gson.Gson().toJsonTree(r.params));
                customer(u, c.getAsJsonObject("change"), r.param("customName"));
            }
            return c.get("id").getAsLong();
        });
        table.put("submitContractApproveDocument", (s, r, u) -> contractDocument(s, u, r, r.param("status"), null));
        table.put("submitModifyContractApproveDocument", (s, r, u) -> {
            JsonObject d = u.tenant.find("approvalDocuments", "id", r.param("id"));
            return contractDocument(s, u, r, d == null ? null : d.get("contractId").getAsString(), d);
        });
        table.put("submitContractCancelApproval", (s, r, u) -> {
            JsonObject c = record(u, "contracts", r.param("id"));
            synchronized (u.tenant) {
                c.addProperty("checkstatus", 5);
                c.remove("change");
            }
            return null;
        });
        table.put("submitContractWithoutApproval", (s, r, u) -> {
            JsonObject c = record(u, "contracts", r.param("id"));
            synchronized (u.tenant) {
                c.addProperty("checkstatus", Integer.parseInt(r.param("status")));
            }
            return null;
        });
    }

    /** The contract's state while its operation (operateflag: 0 new, 1 abolish, 2 terminate, 3 change) is approved. */
    private static final int[] APPROVING = {2, 3, 4, 6};

    /**
     * A contract's operation sent for approval: its approval document (new, or the one it has, sent again) goes by the
     * flow (flowId, else pageId) to the flow's approvers, and the contract waits in the operation's approving state.
     */
    private static long contractDocument(CrmServer s, Store.Session u, CrmServer.Request r, String contractId, JsonObject d) {
        JsonObject c = record(u, "contracts", contractId);
        JsonObject flow = OfficeActions.flow(u, first(r, "flowId", "pageId"));
        int operation = r.param("operateflag") == null ? 0 : Integer.parseInt(r.param("operateflag"));
        synchronized (u.tenant) {
            if (d == null) {
                d = newDocument(s, u, "100000", "contractId", c.get("id"));
            }
            d.addProperty("createOn", now());
            d.addProperty("title", c.get("subject").getAsString());
            d.addProperty("remark", r.param("description")); // the reason of an abolish or a termination, as the detail reads it
            OfficeActions.route(u, d, flow, r.param("cc"));
            c.addProperty("checkstatus", APPROVING[operation]);
            c.add("aprvDocumentId", d.get("id"));
        }
        return d.get("id").getAsLong();
    }

    /** The change a contract waited with: when passed, applied as a change without approval is; else dropped. */
    static void changed(CrmServer s, Store.Session u, JsonObject c, boolean pass) {
        JsonElement change = c.remove("change");
        if (pass && change != null) {
            CrmServer.Request r = new CrmServer.Request();
            change.getAsJsonObject().entrySet().forEach(e -> r.params.put(e.getKey(), e.getValue().getAsString()));
            contract(s, u, update(u, "contracts", r), r);
        }
    }

    /** A new approval document of the form (an approval template) for the record its key names, kept by the tenant. */
    static JsonObject newDocument(CrmServer s, Store.Session u, String templateId, String key, JsonElement recordId) {
        JsonObject template = u.tenant.find("approvalTemplates", "id", templateId);
        JsonObject d = new JsonObject();
        long id = s.store.nextId();
        d.addProperty("id", id);
        d.addProperty("code", id);
        d.add("name", template.get("name"));
        d.addProperty("icon", "");
        d.add("displayName", u.user.get("displayName"));
        d.addProperty("creatorId", u.userId());
        d.add("templateId", template.get("id"));
        d.add(key, recordId);
        // the record the approver's detail loads: 1 a contract, 2 a market activity
        d.addProperty("relBusinessType", "contractId".equals(key) ? 1 : 2);
        d.add("relBusinessId", recordId);
        d.add("attentionBy", new JsonArray());
        d.add("actedBy", new JsonArray());
        d.add("aprvDocumentItems", new JsonArray());
        u.tenant.list("approvalDocuments").add(d);
        return d;
    }

    /**
     * A saved contract: a new one is a draft (checkstatus 1); the customer the form names (by id or name) is linked;
     * the files uploaded with it ("fileKeyList", "fileNameList", "fileSizeList") become its documents.
     */
    private static JsonObject contract(CrmServer s, Store.Session u, JsonObject c, CrmServer.Request r) {
        synchronized (u.tenant) {
            if (!c.has("checkstatus")) {
                c.addProperty("checkstatus", 1);
            }
            customer(u, c, r.param("customName"));
        }
        if (r.param("fileKeyList") != null && !r.param("fileKeyList").isEmpty()) {
            CustomerActions.documents(s, r, u, c.get("id").getAsString(), "0", "contract");
        }
        return c;
    }

    /** The customer a contract's form names (by id or name), linked to the contract or to the change of one. */
    private static void customer(Store.Session u, JsonObject c, String named) {
        for (JsonObject customer : u.tenant.list("customers")) {
            if (named != null && (named.equals(customer.get("id").getAsString()) || named.equals(customer.get("name").getAsString()))) {
                c.add("customerid", customer.get("id"));
                c.add("customName", customer.get("name"));
            }
        }
    }

    /** a contract's plans (type 1), actual payments (type 2) and invoices (type 3), one row each */
    private static JsonArray paymentRecords(Store.Session u, String contractId) {
        JsonArray rows = new JsonArray();
        String[] lists = {"paymentPlans", "paymentActuals", "paymentInvoices"};
        String[] dates = {"plandate", "actualdate", "invoicedate"};
        for (int i = 0; i < lists.length; i++) {
            for (JsonElement e : ofContract(u, lists[i], "contractId", contractId)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("type", i + 1);
                o.add("adate", o.get(dates[i]));
                o.addProperty("unit", "元");
                rows.add(o);
            }
        }
        return rows;
    }

    /** one page ("curpage") of the contracts with payments (or invoices) in the list, each with its sum under the field */
    private static JsonObject amounts(Store.Session u, CrmServer.Request r, String list, String field) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject c : u.tenant.list("contracts")) {
                double sum = 0;
                boolean any = false;
                for (JsonObject o : u.tenant.list(list)) {
                    if (o.has("contractId") && o.get("contractId").getAsString().equals(c.get("id").getAsString())) {
                        sum += Double.parseDouble(o.get("amount").getAsString());
                        any = true;
                    }
                }
                if (any) {
                    JsonObject row = new JsonObject();
                    row.add("contractId", c.get("id"));
                    row.add("contractName", c.get("subject"));
                    row.add("custName", c.get("customName"));
                    row.addProperty("contractAmount", (long) Double.parseDouble(c.get("total").getAsString()));
                    row.addProperty(field, (long) sum);
                    rows.add(row);
                }
            }
        }
        JsonObject p = Actions.pageOf(rows, r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage")), PAGE_SIZE);
        p.addProperty("unit", "元");
        return p;
    }

    /** one page ("curpage") of the contracts of a customer ("id"), newest first */
    private static JsonObject ofCustomer(Store.Session u, CrmServer.Request r) {
        List<JsonObject> matched = new ArrayList<>();
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list("contracts")) {
                if (o.has("customerid") && o.get("customerid").getAsString().equals(r.param("id"))) {
                    matched.add(0, o);
                }
            }
        }
        JsonObject p = Actions.pageOf(matched, r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage")), PAGE_SIZE);
        p.addProperty("unit", "元");
        p.add("contractVO", p.get("items"));
        return p;
    }

    /** list, filters, empty form, create, detail and delete of one kind of record */
    private static void module(Map<String, Actions.Action> table, String list, String items, String filters,
            String listAction, String filterAction, String formAction, String saveAction, String detailAction,
            String deleteAction) {
        table.put(listAction, (s, r, u) -> page(u, list, r));
        table.put(filterAction, (s, r, u) -> Store.array(u.tenant.list(filters)));
        table.put(formAction, (s, r, u) -> first(r, "id", "activityId") == null ? form(u, items, new JsonObject())
                : detail(u, list, items, first(r, "id", "activityId")));
        table.put(saveAction, (s, r, u) -> save(s, u, list, r));
        table.put(detailAction, (s, r, u) -> detail(u, list, items, r.param("id")));
        table.put(deleteAction, (s, r, u) -> {
            String ids = first(r, "id", "ids", "leadsIds");
            List<JsonObject> records = u.tenant.list(list);
            synchronized (u.tenant) {
                records.removeIf(o -> idsOf(ids).contains(o.get("id").getAsString()));
            }
            return null;
        });
    }

    /**
     * One page ("curpage", from 1) of the records, newest first, kept to the owners in "queryOwnerIds" and to the
     * name in "queryName" (or "name", or the leads search's "orname") when given.
     */
    private static JsonObject page(Store.Session u, String list, CrmServer.Request r) {
        Set<String> owners = r.param("queryOwnerIds") == null || r.param("queryOwnerIds").isEmpty() ? null
                : idsOf(r.param("queryOwnerIds"));
        String keyword = first(r, "queryName", "name", "orname");
        List<JsonObject> matched = new ArrayList<>();
        List<JsonObject> records = u.tenant.list(list);
        synchronized (u.tenant) {
            for (int i = records.size() - 1; i >= 0; i--) {
                JsonObject o = records.get(i);
                boolean owned = owners == null || (o.has("ownerId") && owners.contains(o.get("ownerId").getAsString()));
                if (owned && (keyword == null || keyword.isEmpty() || o.toString().contains(keyword))
                        && (r.param("filters") == null || CustomerActions.matches(o, JsonParser.parseString(r.param("filters")).getAsJsonArray()))) {
                    matched.add(o);
                }
            }
        }
        int current = r.param("curpage") == null ? 1 : Integer.parseInt(r.param("curpage"));
        JsonObject p = Actions.pageOf(matched, current, PAGE_SIZE);
        p.addProperty("unit", "元");
        p.add("opportunitys", p.get("items"));
        return p;
    }

    /** a new record from the form's fields: its owner is the acting employee, or the user */
    private static JsonObject save(CrmServer s, Store.Session u, String list, CrmServer.Request r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("CONSTANT_OWNERID")) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        o.addProperty("id", s.store.nextId());
        String owner = r.param("CONSTANT_OWNERID");
        o.addProperty("ownerId", owner == null ? u.userId() : Long.parseLong(owner));
        o.addProperty("createdDate", now());
        o.addProperty("updatedDate", now());
        u.tenant.list(list).add(o);
        return o;
    }

    private static JsonObject update(Store.Session u, String list, CrmServer.Request r) {
        JsonObject o = record(u, list, r.param("id"));
        synchronized (u.tenant) {
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("CONSTANT_OWNERID")) {
                    o.addProperty(e.getKey(), e.getValue());
                }
            }
            o.addProperty("updatedDate", now());
        }
        return o;
    }

    private static Object transfer(Store.Session u, String list, String ids, String userId) {
        if (ids == null || userId == null) {
            throw new Actions.Failure(Actions.ERROR, "请选择要转移的记录和负责人");
        }
        for (String id : idsOf(ids)) {
            JsonObject o = record(u, list, id);
            synchronized (u.tenant) {
                o.addProperty("ownerId", Long.parseLong(userId.split(",")[0]));
            }
        }
        return null;
    }

    private static JsonObject record(Store.Session u, String list, String id) {
        JsonObject o = id == null ? null : u.tenant.find(list, "id", id);
        if (o == null) {
            throw new Actions.Failure(Actions.ERROR, "记录不存在或已删除");
        }
        return o;
    }

    /** the record as a form: the fields to show and its values as text */
    private static JsonObject detail(Store.Session u, String list, String items, String id) {
        JsonObject o = record(u, list, id);
        JsonObject entity = new JsonObject();
        synchronized (u.tenant) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                entity.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        JsonObject base = form(u, items, entity);
        base.add("id", o.get("id"));
        base.add("name", o.has("name") ? o.get("name") : o.get("compName"));
        base.add("entityNew", o.get("change")); // what a change waiting for approval would make of it
        return base;
    }

    private static JsonObject form(Store.Session u, String items, JsonObject entity) {
        JsonObject base = new JsonObject();
        base.add("items", Store.array(u.tenant.list(items)));
        base.add("entity", entity);
        base.addProperty("unit", "元");
        return base;
    }

    /** a contract's payment stages, plans, actual payments and invoices */
    private static JsonObject payments(Store.Session u, String contractId) {
        JsonObject o = new JsonObject();
        o.add("stages", ofContract(u, "paymentStages", "contractid", contractId));
        o.add("paymentPlan", ofContract(u, "paymentPlans", "contractId", contractId));
        o.add("payments", ofContract(u, "paymentActuals", "contractId", contractId));
        o.add("paymentInvoice", ofContract(u, "paymentInvoices", "contractId", contractId));
        return o;
    }

    private static JsonArray ofContract(Store.Session u, String list, String field, String contractId) {
        JsonArray rows = new JsonArray();
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list(list)) {
                if (o.has(field) && o.get(field).getAsString().equals(contractId)) {
                    rows.add(o);
                }
            }
        }
        return rows;
    }

    /** the next payment stage of a contract */
    private static JsonObject paymentStage(CrmServer s, Store.Session u, CrmServer.Request r) {
        String contractId = first(r, "contractId", "contractid", "id");
        record(u, "contracts", contractId);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.store.nextId());
        o.addProperty("contractid", Long.parseLong(contractId));
        o.addProperty("stages", ofContract(u, "paymentStages", "contractid", contractId).size() + 1);
        u.tenant.list("paymentStages").add(o);
        return o;
    }

    /** a plan, actual payment or invoice of a contract's stage, as sent; with an id it replaces that one */
    private static JsonObject paymentItem(CrmServer s, Store.Session u, CrmServer.Request r, String list) {
        JsonObject o = r.param("id") == null || r.param("id").isEmpty() ? null : u.tenant.find(list, "id", r.param("id"));
        if (o == null) {
            o = new JsonObject();
            o.addProperty("id", s.store.nextId());
            u.tenant.list(list).add(o);
        }
        synchronized (u.tenant) {
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("CONSTANT_OWNERID")) {
                    o.addProperty(e.getKey(), e.getValue());
                }
            }
            o.addProperty("createdBy", u.userId());
        }
        if (list.equals("paymentActuals")) {
            paid(u, o.get("contractId").getAsString());
        }
        return o;
    }

    /** a contract's payment: the sum of its actual payments */
    private static void paid(Store.Session u, String contractId) {
        double sum = 0;
        synchronized (u.tenant) {
            for (JsonObject o : u.tenant.list("paymentActuals")) {
                if (o.get("contractId").getAsString().equals(contractId)) {
                    sum += Double.parseDouble(o.get("amount").getAsString());
                }
            }
            record(u, "contracts", contractId).addProperty("payment", String.valueOf(sum));
        }
    }

    /**
     * The activity records (the feed's dynamics with an activity type) per type and creator, kept to the types in
     * "itemTypeIds", the creators in "createByIds" and the days from "startDate" to "endDate" when given.
     */
    private static JsonArray activityCounts(Store.Session u, CrmServer.Request r) {
        Set<String> types = r.param("itemTypeIds") == null ? null : idsOf(r.param("itemTypeIds"));
        Set<String> creators = r.param("createByIds") == null ? null : idsOf(r.param("createByIds"));
        Map<String, Map<String, Integer>> counts = new java.util.TreeMap<>();
        synchronized (u.tenant) {
            for (JsonObject d : u.tenant.list("dynamics")) {
                if (!d.has("itemTypeId")) {
                    continue;
                }
                String type = d.get("itemTypeId").getAsString();
                String creator = d.get("createBy").getAsString();
                String day = d.has("createDate") ? d.get("createDate").getAsString() : "";
                if ((types == null || types.contains(type)) && (creators == null || creators.contains(creator))
                        && (r.param("startDate") == null || day.compareTo(r.param("startDate")) >= 0)
                        && (r.param("endDate") == null || day.substring(0, Math.min(10, day.length())).compareTo(r.param("endDate")) <= 0)) {
                    counts.computeIfAbsent(type, t -> new java.util.TreeMap<>()).merge(creator, 1, Integer::sum);
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Map<String, Integer>> t : counts.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("itemTypeId", Long.parseLong(t.getKey()));
            for (JsonObject cbo : u.tenant.list("cboValues")) {
                if ("7".equals(cbo.get("id").getAsString()) && t.getKey().equals(cbo.get("value").getAsString())) {
                    row.add("itemTypeName", cbo.get("label"));
                }
            }
            JsonArray byCreator = new JsonArray();
            for (Map.Entry<String, Integer> c : t.getValue().entrySet()) {
                JsonObject info = new JsonObject();
                info.addProperty("createBy", Long.parseLong(c.getKey()));
                info.addProperty("count", c.getValue());
                byCreator.add(info);
            }
            row.add("countInfo", byCreator);
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject activityInfo(JsonObject activity) {
        JsonObject info = new JsonObject();
        info.add("activityId", activity.get("id"));
        info.addProperty("isSubmmit", false);
        return info;
    }

    /** the tenant's service: its limits, what is used and its dates */
    private static JsonObject service(Store.Session u) {
        JsonObject o = u.tenant.record.has("service") ? u.tenant.record.getAsJsonObject("service").deepCopy() : new JsonObject();
        o.addProperty("currentUserCount", u.tenant.list("users").size());
        return o;
    }

    /**
     * the price of an order: call minutes at 0.12 each, or 0.10 each above 100000 minutes, for the whole count; a
     * renewal of the service (serviceTime, in months) at 100 a month
     */
    private static JsonObject price(String orderJson) {
        if (orderJson == null) {
            throw new Actions.Failure(Actions.ERROR, "没有订单信息");
        }
        double total = 0;
        for (JsonElement d : JsonParser.parseString(orderJson).getAsJsonObject().getAsJsonArray("details")) {
            JsonObject detail = d.getAsJsonObject();
            if (detail.has("callDuration") && !detail.get("callDuration").isJsonNull()) {
                long minutes = detail.get("callDuration").getAsLong();
                total += minutes * (minutes <= 100000 ? 0.12 : 0.10);
            }
            if (detail.has("serviceTime") && !detail.get("serviceTime").isJsonNull()) {
                total += detail.get("serviceTime").getAsLong() * 100;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("price", String.format(Locale.ROOT, "%.2f", total));
        return p;
    }

    private static Object order(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", String.valueOf(s.store.nextId()));
        o.add("price", price(r.param("orderVOJson")).get("price"));
        o.addProperty("orderStatus", "not_payed");
        u.tenant.list("orders").add(o);
        return o;
    }

    private static Object payStatus(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject o = u.tenant.find("orders", "orderNo", r.param("orderNo"));
        if (o == null) {
            throw new Actions.Failure(Actions.ERROR, "订单不存在");
        }
        JsonObject status = new JsonObject();
        status.add("orderStatus", o.get("orderStatus"));
        status.add("service", service(u));
        return status;
    }

    private static String first(CrmServer.Request r, String... names) {
        for (String n : names) {
            if (r.param(n) != null) {
                return r.param(n);
            }
        }
        return null;
    }

    private static Set<String> idsOf(String ids) {
        return ids == null ? new HashSet<>() : new HashSet<>(Arrays.asList(ids.split(",")));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
