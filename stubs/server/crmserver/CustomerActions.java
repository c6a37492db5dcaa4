/*
 * Part of the CRM server stand-in: the customer part's actions (customers, contacts, high seas, nearby,
 * favourites, tags, duplicate check). Each answer is computed from the request and the tenant's lists:
 * "customers", "contacts", "highSeas", "tags", and the form templates "customerItems" / "contactItems"
 * (a plain default form when the seed has none).
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class CustomerActions {

    /** The forms used when the seed brings none: the fields the app's create screens send. */
    private static final String CUSTOMER_ITEMS = "[{\"id\":1,\"comboxid\":-1,\"lable\":\"客户名称\",\"mappingName\":\"name\",\"ftype\":\"text\","
            + "\"isMust\":true,\"isEditable\":true,\"isFilter\":true,\"maxLen\":50,\"sortOrder\":1},"
            + "{\"id\":2,\"comboxid\":-1,\"lable\":\"电话\",\"mappingName\":\"tel\",\"ftype\":\"phone\",\"isEditable\":true,\"maxLen\":30,\"sortOrder\":2},"
            + "{\"id\":3,\"comboxid\":-1,\"lable\":\"邮箱\",\"mappingName\":\"email\",\"ftype\":\"text\",\"isEditable\":true,\"maxLen\":50,\"sortOrder\":3},"
            + "{\"id\":4,\"comboxid\":-1,\"lable\":\"地址\",\"mappingName\":\"addr\",\"ftype\":\"text\",\"isEditable\":true,\"maxLen\":100,\"sortOrder\":4},"
            + "{\"id\":5,\"comboxid\":5,\"lable\":\"合作状态\",\"mappingName\":\"cstName\",\"ftype\":\"combobox\",\"isEditable\":false,\"isFilter\":true,\"sortOrder\":5,"
            + "\"values\":[{\"id\":5010,\"lable\":\"潜在客户\"},{\"id\":5011,\"lable\":\"合作中\"},{\"id\":5012,\"lable\":\"曾经合作\"}]},"
            + "{\"id\":24,\"comboxid\":-1,\"lable\":\"所属公海\",\"mappingName\":\"cust_pool\",\"ftype\":\"combobox\",\"isEditable\":true,\"sortOrder\":6}]";
    /** The customer list's filters beside the form's: one of each kind of filter screen. */
    private static final String CUSTOMER_FILTERS = "[{\"id\":7,\"comboxid\":-1,\"lable\":\"创建人\",\"mappingName\":\"createdBy\",\"ftype\":\"number\",\"isFilter\":true},"
            + "{\"id\":8,\"comboxid\":-1,\"lable\":\"创建日期\",\"mappingName\":\"createdDate\",\"ftype\":\"fdate\",\"isFilter\":true},"
            + "{\"id\":9,\"comboxid\":-1,\"lable\":\"年销售额\",\"mappingName\":\"annualSales\",\"ftype\":\"number\",\"isNumber\":true,\"isFilter\":true},"
            + "{\"id\":10,\"comboxid\":-1,\"lable\":\"员工人数\",\"mappingName\":\"staffNum\",\"ftype\":\"twoNumRow\",\"isFilter\":true},"
            + "{\"id\":11,\"comboxid\":-1,\"lable\":\"所在地区\",\"mappingName\":\"district\",\"ftype\":\"district\",\"isFilter\":true}]";
    private static final String CONTACT_ITEMS = "[{\"id\":11,\"comboxid\":-1,\"lable\":\"姓名\",\"mappingName\":\"name\",\"ftype\":\"text\","
            + "\"isMust\":true,\"isEditable\":true,\"isFilter\":true,\"maxLen\":30,\"sortOrder\":1},"
            + "{\"id\":12,\"comboxid\":-1,\"lable\":\"职务\",\"mappingName\":\"title\",\"ftype\":\"text\",\"isEditable\":true,\"maxLen\":30,\"sortOrder\":2},"
            + "{\"id\":13,\"comboxid\":-1,\"lable\":\"手机\",\"mappingName\":\"mobile\",\"ftype\":\"phone\",\"isEditable\":true,\"maxLen\":30,\"sortOrder\":3},"
            + "{\"id\":14,\"comboxid\":-1,\"lable\":\"电话\",\"mappingName\":\"tel\",\"ftype\":\"phone\",\"isEditable\":true,\"maxLen\":30,\"sortOrder\":4},"
            + "{\"id\":15,\"comboxid\":-1,\"lable\":\"邮箱\",\"mappingName\":\"email\",\"ftype\":\"text\",\"isEditable\":true,\"maxLen\":50,\"sortOrder\":5},"
            + "{\"id\":16,\"comboxid\":-1,\"lable\":\"所属客户\",\"mappingName\":\"cust_id\",\"mappingFieldName\":\"customerName\",\"ftype\":\"autocomplete\","
            + "\"isEditable\":true,\"sortOrder\":6},"
            + "{\"id\":17,\"comboxid\":-1,\"lable\":\"备注\",\"mappingName\":\"remark\",\"ftype\":\"textarea\",\"isEditable\":true,\"maxLen\":200,\"sortOrder\":7},"
            + "{\"id\":18,\"comboxid\":-1,\"lable\":\"年龄\",\"mappingName\":\"age\",\"ftype\":\"number\",\"isEditable\":true,\"maxLen\":3,\"sortOrder\":8},"
            + "{\"id\":19,\"comboxid\":-1,\"lable\":\"称呼\",\"mappingName\":\"appellation\",\"ftype\":\"combobox\",\"isEditable\":true,\"sortOrder\":9,"
            + "\"values\":[{\"id\":1,\"lable\":\"先生\"},{\"id\":2,\"lable\":\"女士\"}]},"
            + "{\"id\":20,\"comboxid\":20,\"lable\":\"爱好\",\"mappingName\":\"hobby\",\"ftype\":\"checkbox\",\"isEditable\":true,\"sortOrder\":10,"
            + "\"values\":[{\"id\":1,\"lable\":\"高尔夫\"},{\"id\":2,\"lable\":\"品茶\"}]},"
            + "{\"id\":21,\"comboxid\":-1,\"lable\":\"生日\",\"mappingName\":\"birthday\",\"ftype\":\"date\",\"isEditable\":true,\"sortOrder\":11},"
            + "{\"id\":22,\"comboxid\":-1,\"lable\":\"联系时段\",\"mappingName\":\"callTime\",\"ftype\":\"time\",\"isEditable\":true,\"sortOrder\":12},"
            + "{\"id\":23,\"comboxid\":-1,\"lable\":\"下次拜访\",\"mappingName\":\"nextVisit\",\"ftype\":\"dt\",\"isEditable\":true,\"sortOrder\":13}]";

    /** Request fields that are not record fields. */
    private static final List<String> NOT_FIELDS = Arrays.asList("CONSTANT_OWNERID", "activityId", "tagIds", "id", "from", "ins");

    private CustomerActions() {
    }

    static void register(Map<String, Actions.Action> table) {
        table.put("action_listViewMobile", CustomerActions::listWithFilter);
        table.put("action_getCustomers", (s, r, u) -> Actions.page(customers(r, u, u.tenant.list("customers")), r));
        table.put("action_highSeas_customers", (s, r, u) -> Actions.page(customers(r, u, u.tenant.list("customers")), r));
        table.put("action_customer_filter", (s, r, u) -> filterData(u));
        table.put("action_customer_createView", (s, r, u) -> form(u, "customerItems", CUSTOMER_ITEMS, null));
        table.put("action_customer_detailView", (s, r, u) -> form(u, "customerItems", CUSTOMER_ITEMS, required(customer(u, r.param("id")))));
        table.put("action_highSeas_detailView", (s, r, u) -> form(u, "customerItems", CUSTOMER_ITEMS, required(customer(u, r.param("id")))));
        table.put("action_createCustomer", (s, r, u) -> saveCustomer(s, r, u, false));
        table.put("action_create_highSeas_customer", (s, r, u) -> saveCustomer(s, r, u, false));
        table.put("action_updateCustomer", (s, r, u) -> saveCustomer(s, r, u, true));
        table.put("action_update_highSeas_customer", (s, r, u) -> saveCustomer(s, r, u, true));
        table.put("action_deleteCustomer", (s, r, u) -> {
            for (String id : ids(r.param("id") != null ? r.param("id") : r.param("customerIds"))) {
                u.tenant.list("customers").remove(customer(u, id));
                u.tenant.list("contacts").removeIf(c -> id.equals(text(c, "customerId")));
            }
            return null;
        });
        // follow and favourite: type 0 adds, 1 takes away (the app sends the state it leaves)
        table.put("action_customer_attention", (s, r, u) -> flag(customer(u, r.param("id")), "attention", r.param("type")));
        table.put("action_customer_collection", (s, r, u) -> {
            required(customer(u, r.param("id"))).addProperty("collection", "0".equals(r.param("type")));
            return "0".equals(r.param("type")) ? "1" : "0";
        });
        table.put("action_change_cooperation", (s, r, u) -> {
            for (String id : ids(r.param("ids"))) {
                required(customer(u, id)).addProperty("cstName", r.param("statusId"));
            }
            return "0";
        });
        // sales staff: the owner, the colleagues it is shared with ("sharedUsers") and the project members ("middleUsers")
        table.put("action_customer_loadSharedUsers", (s, r, u) -> team(u, required(customer(u, r.param("id")))));
        table.put("action_updateCustShareAclsForBatch", (s, r, u) -> share(u, required(customer(u, r.param("custId"))), r));
        // a contact's sales staff, kept as a customer's
        table.put("action_contact_loadSharedUsers", (s, r, u) -> team(u, required(find(u.tenant.list("contacts"), r.param("id")))));
        table.put("action_updateContactShareAclsForBatch", (s, r, u) -> share(u, required(find(u.tenant.list("contacts"), r.param("id"))), r));
        table.put("action_customer_listcollection", (s, r, u) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : u.tenant.list("customers")) {
                if (c.has("collection") && c.get("collection").getAsBoolean()) {
                    out.add(c);
                }
            }
            return Actions.page(out, r);
        });
        table.put("action_customer_clear_collections", (s, r, u) -> {
            u.tenant.list("customers").forEach(c -> c.addProperty("collection", false));
            return "0";
        });
        table.put("action_customer_contacts", (s, r, u) -> {
            JsonArray out = new JsonArray();
            List<String> ids = ids(r.param("ids"));
            for (JsonObject c : u.tenant.list("contacts")) {
                if (ids.contains(text(c, "customerId"))) {
                    out.add(c);
                }
            }
            return out;
        });
        table.put("action_customer_load_contacts", (s, r, u) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : u.tenant.list("contacts")) {
                if (text(c, "customerId").equals(r.param("id"))) {
                    out.add(c);
                }
            }
            return Actions.page(out, r);
        });
        table.put("action_getNearByCustomers", CustomerActions::nearby);
        table.put("action_system_getNearByCustomers", CustomerActions::nearby);
        table.put("action_updateCustomerOwner", (s, r, u) -> {
            for (String id : ids(r.param("customerId"))) {
                required(customer(u, id)).addProperty("ownerId", Long.parseLong(r.param("ownerId")));
            }
            return null;
        });
        // high seas: pools, open a customer to a pool, claim / allocate, move
        table.put("action_highSeas_listPool", (s, r, u) -> Store.array(u.tenant.list("highSeas")));
        table.put("action_highSeas_moveCustFromCommon", (s, r, u) -> {
            List<JsonObject> pools = u.tenant.list("highSeas");
            if (pools.isEmpty()) {
                throw new Actions.Failure(Actions.ERROR, "没有可用的公海");
            }
            for (String id : ids(r.param("id"))) {
                JsonObject c = required(customer(u, id));
                c.remove("ownerId");
                c.add("poolId", pools.get(0).get("id"));
            }
            return null;
        });
        table.put("action_highSeas_setCustomerHead", (s, r, u) -> {
            String owner = "1".equals(r.param("type")) ? r.param("userId") : String.valueOf(u.userId());
            if (owner == null) {
                throw new Actions.Failure(Actions.ERROR, "请选择分配的员工");
            }
            int n = 0;
            for (String id : ids(r.param("custIds"))) {
                JsonObject c = required(customer(u, id));
                c.addProperty("ownerId", Long.parseLong(owner));
                c.remove("poolId");
                n++;
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", "成功处理" + n + "个客户");
            result.add("failCusts", new JsonArray());
            return result;
        });
        // an allocation from the list's row takes the same way as one from the allocate screen
        table.put("action_highSeas_setCustomerAssign", table.get("action_highSeas_setCustomerHead"));
        table.put("action_highSeas_savePool", (s, r, u) -> savePool(s, r, u, null));
        table.put("action_highSeas_modifyPool", (s, r, u) -> savePool(s, r, u, required(find(u.tenant.list("highSeas"), r.param("id")))));
        table.put("action_highSeas_del", (s, r, u) -> {
            JsonArray deleted = new JsonArray();
            for (String id : ids(r.param("id"))) {
                u.tenant.list("customers").remove(required(customer(u, id)));
                deleted.add(id);
            }
            return deleted;
        });
        table.put("action_highSeas_chooseUser", (s, r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement v : required(find(u.tenant.list("highSeas"), r.param("poolId"))).getAsJsonArray("visibleUsers")) {
                JsonObject employee = employee(u, v.getAsJsonObject().get("userId").getAsLong());
                if (employee != null) {
                    out.add(employee);
                }
            }
            return out;
        });
        // the detail page's pool change: each customer goes to the chosen pool
        table.put("action_change_pools", (s, r, u) -> {
            for (String id : ids(r.param("ids"))) {
                required(customer(u, id)).addProperty("poolId", r.param("poolId"));
            }
            return "0";
        });
        table.put("action_highSeas_moveCustomer", (s, r, u) -> {
            JsonArray moved = new JsonArray();
            for (String id : ids(r.param("custIds"))) {
                required(customer(u, id)).addProperty("poolId", r.param("poolId"));
                moved.add(id);
            }
            return moved;
        });
        // the area pickers' provinces, cities and districts
        table.put("action_get_territories", (s, r, u) -> {
            JsonObject o = new JsonObject();
            o.add("territories", Store.array(u.tenant.list("territories")));
            return o;
        });
        // a customer's place reported from the map: its point and address
        table.put("action_customer_updateAddress", (s, r, u) -> {
            JsonObject c = required(customer(u, r.param("id")));
            for (String f : new String[]{"lat", "lng", "addr", "country", "province", "city", "area", "street"}) {
                if (r.param(f) != null && !"null".equals(r.param(f)) && f.startsWith("l") && !f.equals("addr")) {
                    c.addProperty(f, Double.parseDouble(r.param(f)));
                } else if (r.param(f) != null && !"null".equals(r.param(f))) {
                    c.addProperty(f, r.param(f));
                }
            }
            return "1";
        });
        // the nearby map: a city's customers by district and street, or those around a point, one building each
        table.put("action_customer_map_group", CustomerActions::mapGroups);
        table.put("action_get_amapcities", (s, r, u) -> Store.array(u.tenant.list("cities")));
        // contacts
        table.put("action_contact_createView", (s, r, u) -> form(u, "contactItems", CONTACT_ITEMS, null));
        table.put("action_contact_detailView", (s, r, u) -> form(u, "contactItems", CONTACT_ITEMS,
                find(u.tenant.list("contacts"), r.param("id"))));
        // a market activity's customers ("customerIds" of the activity); toLink: the customers not linked yet
        table.put("action_market_customer_list", (s, r, u) -> {
            JsonArray linked = marketActivity(u, r.param("activityId")).getAsJsonArray("customerIds");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : customers(r, u, u.tenant.list("customers"))) {
                if (linked.contains(c.get("id")) != "true".equals(r.param("toLink"))) {
                    JsonObject row = c.deepCopy(); // with the days since its last contact
                    if (c.has("lastContactDate")) {
                        row.addProperty("lastFollowPeriodVal", (System.currentTimeMillis() - c.get("lastContactDate").getAsLong()) / 86400000L);
                    }
                    out.add(row);
                }
            }
            return Actions.page(out, r);
        });
        table.put("action_market_contract_bind", (s, r, u) -> {
            JsonArray linked = marketActivity(u, r.param("activityId")).getAsJsonArray("customerIds");
            for (String id : ids(r.param("customerIds"))) {
                JsonElement c = required(customer(u, id)).get("id");
                if (!linked.contains(c)) {
                    linked.add(c);
                }
            }
            return null;
        });
        table.put("action_market_contract_unbind", (s, r, u) -> {
            JsonArray linked = marketActivity(u, r.param("activityId")).getAsJsonArray("customerIds");
            for (String id : ids(r.param("customerIds"))) {
                linked.remove(required(customer(u, id)).get("id"));
            }
            return null;
        });
        // documents of a record ("documents": folders type 0, files type 1, under their folder pid; 0 is the top)
        table.put("action_document_list", (s, r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : u.tenant.list("documents")) {
                if (text(d, "itemid").equals(r.param("itemid")) && text(d, "pid").equals(r.param("pid"))) {
                    out.add(d);
                }
            }
            return out;
        });
        table.put("action_document_add", (s, r, u) -> {
            JsonObject d = new JsonObject();
            d.addProperty("id", s.store.nextId());
            d.addProperty("type", 0);
            for (String f : new String[]{"name", "pid", "itemid", "module"}) {
                d.addProperty(f, r.param(f));
            }
            d.addProperty("userId", u.userId());
            d.addProperty("createdDate", now());
            u.tenant.list("documents").add(d);
            return d;
        });
        // the upload log of files sent for a record (itemid, pid): each file becomes a document of that record (an
        // opportunity's are kept by LeadOppoActions)
        table.put("batch_add_upload_log", (s, r, u) -> {
            if (r.param("itemid") == null || r.param("itemid").equals("0") || r.param("fileKeyList") == null
                    || String.valueOf(r.param("itemTypeList")).contains("Opportunity")) {
                return null;
            }
            documents(s, r, u, r.param("itemid"), r.param("pid"), r.param("itemTypeList").split(",")[0]);
            return null;
        });
        table.put("action_document_update", (s, r, u) -> {
            required(find(u.tenant.list("documents"), r.param("id"))).addProperty("name", r.param("name"));
            return null;
        });
        table.put("action_document_delete", (s, r, u) -> {
            String id = r.param("id");
            u.tenant.list("documents").removeIf(d -> id.equals(text(d, "id")) || id.equals(text(d, "pid")));
            return null;
        });
        // card scan: the card's lines, read from the picture's QR code, as a vCard; the scan form; saving a scanned card
        table.put("action_vcard_scan", (s, r, u) -> vCard(cardLines(r.files.get("uploadImageFile"))));
        table.put("action_contact_createScanNew", (s, r, u) -> {
            // the card's company is typed in: the customer field as a text field, after the contact's own
            JsonObject o = form(u, "contactItems", CONTACT_ITEMS, null);
            JsonArray contact = new JsonArray();
            JsonArray customer = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("items")) {
                boolean company = "cust_id".equals(text(e.getAsJsonObject(), "mappingName"));
                if (company) {
                    e.getAsJsonObject().addProperty("ftype", "text");
                }
                (company ? customer : contact).add(e);
            }
            o.add("contactDefineds", contact);
            o.add("customerDefineds", customer);
            return o;
        });
        table.put("action_contact_createSearchView", (s, r, u) -> filterItems(u, "contactItems", CONTACT_ITEMS));
        table.put("action_contacts_save", (s, r, u) -> saveContact(s, r, u, false));
        table.put("action_contacts_saveContactStep", (s, r, u) -> saveContact(s, r, u, false));
        table.put("action_contacts_update", (s, r, u) -> saveContact(s, r, u, true));
        table.put("action_contact_listView", (s, r, u) -> {
            List<JsonObject> out = new ArrayList<>();
            String name = r.param("name");
            List<String> owners = r.param("queryOwnerIds") == null ? null : ids(r.param("queryOwnerIds"));
            for (JsonObject c : u.tenant.list("contacts")) {
                if ((name == null || name.isEmpty() || text(c, "name").contains(name))
                        && (owners == null || owners.contains(text(c, "ownerId")))) {
                    out.add(c);
                }
            }
            return Actions.page(sorted(out, r), r);
        });
        table.put("action_contacts_delete", (s, r, u) -> {
            u.tenant.list("contacts").remove(required(find(u.tenant.list("contacts"), r.param("id"))));
            return null;
        });
        table.put("action_contact_attention", (s, r, u) -> flag(find(u.tenant.list("contacts"), r.param("id")), "attention", r.param("type")));
        // tags
        table.put("action_get_all_tags", (s, r, u) -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : u.tenant.list("tags")) {
                if (r.param("module") == null || r.param("module").equals(text(t, "module"))) {
                    out.add(t);
                }
            }
            return out;
        });
        table.put("action_tag_add", (s, r, u) -> saveTag(s, r, u, false));
        table.put("action_tag_update", (s, r, u) -> saveTag(s, r, u, true));
        table.put("action_tag_delete", (s, r, u) -> {
            u.tenant.list("tags").remove(required(find(u.tenant.list("tags"), r.param("id"))));
            return null;
        });
        table.put("action_bizTag_addTags", (s, r, u) -> {
            for (String id : ids(r.param("itemIds"))) {
                JsonObject c = customer(u, id);
                if (c != null) {
                    c.add("tags", tags(u, r.param("tagIds")));
                }
            }
            return null;
        });
        // duplicate check: by name (at least two characters), phone or email
        table.put("action_customer_checking_filter", (s, r, u) -> JsonParser.parseString(
                "[{\"filterId\":1,\"name\":\"name\",\"zhName\":\"客户名称\",\"scope\":true},"
                        + "{\"filterId\":2,\"name\":\"tel\",\"zhName\":\"电话\",\"scope\":false},"
                        + "{\"filterId\":6,\"name\":\"email\",\"zhName\":\"邮箱\",\"scope\":false}]"));
        table.put("action_customer_checking_list", (s, r, u) -> {
            String field = "2".equals(r.param("filterId")) ? "tel" : "6".equals(r.param("filterId")) ? "email" : "name";
            String value = r.param("value") != null ? r.param("value") : r.param("name");
            JsonArray out = new JsonArray();
            for (JsonObject c : u.tenant.list("customers")) {
                if (value != null && !value.isEmpty() && (field.equals("tel") ? text(c, field).replaceAll("\\D", "") : text(c, field)).contains(value)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", c.has("poolId") ? 3 : 1);
                    item.add("customerid", c.get("id"));
                    item.add("customerName", c.get("name"));
                    item.add("name", c.get(field));
                    item.addProperty("describre", text(c, "addr"));
                    item.add("ownerId", c.get("ownerId"));
                    item.add("poolid", c.get("poolId"));
                    out.add(item);
                }
            }
            return out;
        });
    }

    // ---- customers ----

    private static Object listWithFilter(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject o = new JsonObject();
        o.add("createSearchView", filterData(u));
        o.add("data", Actions.page(customers(r, u, u.tenant.list("customers")), r));
        o.add("listPool", Store.array(u.tenant.list("highSeas")));
        return o;
    }

    /** The customers a list asks for: a pool's, or those the selectType and owners give, in the asked order. */
    private static List<JsonObject> customers(CrmServer.Request r, Store.Session u, List<JsonObject> all) {
        String poolId = r.param("poolId");
        List<String> ids = r.param("ids") == null ? null : ids(r.param("ids"));
        List<String> owners = r.param("queryOwnerIds") == null ? null : ids(r.param("queryOwnerIds"));
        String type = r.param("selectType");
        String name = r.param("name") != null ? r.param("name") : r.param("keyword");
        List<JsonObject> out = new ArrayList<>();
        synchronized (all) {
            for (JsonObject c : all) {
                if (ids != null && !ids.contains(text(c, "id"))) {
                    continue;
                }
                if (poolId != null ? !("all".equals(poolId) ? c.has("poolId") : poolId.equals(text(c, "poolId")))
                        : c.has("poolId") && ids == null) {
                    continue;
                }
                if (owners != null && !owners.contains(text(c, "ownerId"))) {
                    continue;
                }
                if ("3".equals(type) && r.param("day") != null && Long.parseLong(text(c, "lastContactDate")) > daysAgo(r.param("day"))) {
                    continue;
                }
                if (r.param("attention") != null && !"1".equals(text(c, "attention"))) { // the followed ones
                    continue;
                }
                if (name != null && !name.isEmpty() && !text(c, "name").contains(name)) {
                    continue;
                }
                if (!matches(c, r)) {
                    continue;
                }
                out.add(c);
            }
        }
        return sorted(out, r);
    }

    /**
     * Whether a record passes the filter screen's choices: "tagId" (it has one of the tags) and "filters" (JSON list
     * of {filter: field, type, values}, each passed as its kind of field reads it).
     */
    private static boolean matches(JsonObject c, CrmServer.Request r) {
        List<String> tagIds = ids(r.param("tagId"));
        if (!tagIds.isEmpty()) {
            boolean tagged = false;
            for (JsonElement t : c.has("tags") ? c.getAsJsonArray("tags") : new JsonArray()) {
                tagged |= tagIds.contains(text(t.getAsJsonObject(), "id"));
            }
            if (!tagged) {
                return false;
            }
        }
        return r.param("filters") == null || r.param("filters").isEmpty()
                || matches(c, JsonParser.parseString(r.param("filters")).getAsJsonArray());
    }

    /** The records in the order the request asks (orderBy, desc; newest created first by default). */
    private static List<JsonObject> sorted(List<JsonObject> out, CrmServer.Request r) {
        String orderBy = r.param("orderBy") == null ? "createdDate" : r.param("orderBy");
        Comparator<JsonObject> order = Comparator.comparing(c -> text(c, orderBy));
        out.sort("0".equals(r.param("desc")) ? order : order.reversed());
        return out;
    }

    /**
     * Whether the customer passes every filter the list's filter editor sends ({filter, type, values}): a text holds the
     * value; a choice or a user field (createdBy, ...) is one of the ids; a date is within "from,to" (ms); an amount
     * within "min,max"; a two-row range within "a~b", "a以上" or "b以下"; a district is "province,city,area".
     */
    static boolean matches(JsonObject c, JsonArray filters) {
        for (JsonElement e : filters) {
            JsonObject f = e.getAsJsonObject();
            String field = f.get("filter").getAsString();
            String type = f.get("type").getAsString();
            String values = f.get("values").getAsString();
            String value = text(c, field);
            boolean ok;
            if (type.equals("text") || type.equals("autocomplete")) {
                ok = value.contains(values);
            } else if (Arrays.asList("fdate", "fdt", "ftime").contains(type)) {
                String[] range = values.split(",");
                try {
                    long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime();
                    ok = Long.parseLong(range[0]) <= t && t <= Long.parseLong(range[1]);
                } catch (java.text.ParseException | RuntimeException notADate) {
                    ok = false;
                }
            } else if (type.equals("twoNumRow") || type.equals("number") && values.contains(",")
                    && !Arrays.asList("createdBy", "updatedBy", "reporter").contains(field)) {
                String[] range = values.contains("~") ? values.split("~", -1) : values.endsWith("以上")
                        ? new String[]{values.replace("以上", ""), ""} : values.endsWith("以下")
                        ? new String[]{"", values.replace("以下", "")} : values.split(",", -1);
                ok = !value.isEmpty() && (range[0].isEmpty() || Double.parseDouble(value) >= Double.parseDouble(range[0]))
                        && (range[1].isEmpty() || Double.parseDouble(value) <= Double.parseDouble(range[1]));
            } else if (field.equals("district")) {
                ok = values.replace(", ", ",").equals(text(c, "province") + "," + text(c, "city")
                        + (values.endsWith(", ") ? "" : "," + text(c, "area")));
            } else {
                ok = ids(values).contains(value);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject filterData(Store.Session u) {
        JsonObject o = new JsonObject();
        JsonArray items = filterItems(u, "customerItems", CUSTOMER_ITEMS);
        items.addAll(JsonParser.parseString(CUSTOMER_FILTERS).getAsJsonArray());
        o.add("items", items);
        o.add("tags", Store.array(u.tenant.list("tags")));
        return o;
    }

    /** The form's items that a list can filter by. */
    private static JsonArray filterItems(Store.Session u, String list, String defaults) {
        JsonArray items = new JsonArray();
        for (JsonElement e : items(u, list, defaults)) {
            if (e.getAsJsonObject().has("isFilter") && e.getAsJsonObject().get("isFilter").getAsBoolean()) {
                items.add(e);
            }
        }
        return items;
    }

    /** A form: the template items, and the record's values by mapping name when there is a record. */
    private static JsonObject form(Store.Session u, String list, String defaults, JsonObject record) {
        JsonObject o = new JsonObject();
        JsonArray items = items(u, list, defaults);
        for (JsonElement item : items) {
            if ("cust_pool".equals(text(item.getAsJsonObject(), "mappingName"))) {
                // the pool field offers the tenant's pools
                JsonArray pools = new JsonArray();
                for (JsonObject pool : u.tenant.list("highSeas")) {
                    JsonObject value = new JsonObject();
                    value.add("id", pool.get("id"));
                    value.add("lable", pool.get("name"));
                    pools.add(value);
                }
                item.getAsJsonObject().add("values", pools);
            }
        }
        o.add("items", items);
        JsonObject entity = new JsonObject();
        JsonArray tags = new JsonArray();
        if (record != null) {
            for (Map.Entry<String, JsonElement> e : record.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    entity.addProperty(e.getKey(), e.getValue().getAsString());
                }
            }
            if (!entity.has("attention")) {
                entity.addProperty("attention", "0");
            }
            o.add("id", record.get("id"));
            o.add("name", record.get("name"));
            if (record.has("tags")) {
                tags = record.getAsJsonArray("tags");
            }
        }
        o.add("entity", entity);
        o.add("tags", tags);
        return o;
    }

    /** Saves a customer from the form fields; the answer's id is -1 when another customer has the name. */
    private static Object saveCustomer(CrmServer s, CrmServer.Request r, Store.Session u, boolean update) {
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "客户名称未填写");
        }
        JsonObject record = update ? required(customer(u, r.param("id"))) : new JsonObject();
        for (JsonObject other : u.tenant.list("customers")) {
            if (other != record && name.trim().equals(text(other, "name"))) {
                JsonObject dup = new JsonObject();
                dup.addProperty("id", -1);
                return dup;
            }
        }
        fill(record, r);
        String now = now();
        record.addProperty("updatedDate", now);
        if (!update) {
            record.addProperty("id", s.store.nextId());
            record.addProperty("ownerId", u.userId());
            record.addProperty("dataSource", 1);
            record.addProperty("createdDate", now);
            record.addProperty("lastContactDate", String.valueOf(System.currentTimeMillis()));
            if (text(record, "cstName").isEmpty()) { // a new customer is a potential one (5010), as a scanned card's
                record.addProperty("cstName", "5010");
            }
            if (r.param("poolId") != null && !r.param("poolId").isEmpty()) {
                record.addProperty("poolId", r.param("poolId"));
                record.remove("ownerId");
            }
            u.tenant.list("customers").add(record);
        }
        if (r.param("tagIds") != null) {
            record.add("tags", tags(u, r.param("tagIds")));
        }
        return record;
    }

    /** A new pool, or the changed one: name, limits, and the users of "uids" ("id-1" the manager, "id-0" a member). */
    private static Object savePool(CrmServer s, CrmServer.Request r, Store.Session u, JsonObject pool) {
        if (pool == null) {
            pool = new JsonObject();
            pool.addProperty("id", String.valueOf(s.store.nextId()));
            pool.addProperty("createdBy", u.userId());
            u.tenant.list("highSeas").add(pool);
        }
        pool.addProperty("name", r.param("name"));
        pool.addProperty("receiveMaxNum", r.param("receiveMaxNum"));
        pool.addProperty("receiveDate", r.param("receiveDate"));
        JsonArray users = new JsonArray();
        for (String uid : ids(r.param("uids"))) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", Long.parseLong(uid.substring(0, uid.indexOf('-'))));
            user.addProperty("ismanager", uid.endsWith("-1"));
            users.add(user);
        }
        pool.add("visibleUsers", users);
        return pool;
    }

    /** The employee record of a user, as the departments list it. */
    /** each file of an upload log (fileKeyList, fileNameList, fileSizeList) becomes a document of the record */
    static void documents(CrmServer s, CrmServer.Request r, Store.Session u, String itemid, String pid, String module) {
        String[] keys = r.param("fileKeyList").split(",");
        String[] names = r.param("fileNameList").split(",");
        String[] sizes = r.param("fileSizeList").split(",");
        for (int i = 0; i < keys.length; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", s.store.nextId());
            d.addProperty("type", 1);
            d.addProperty("itemid", itemid);
            d.addProperty("pid", pid);
            d.addProperty("name", names[i]);
            d.addProperty("filesize", Long.parseLong(sizes[i]));
            d.addProperty("mongodbFileId", keys[i]);
            d.addProperty("storeType", r.param("storeType"));
            d.addProperty("module", module);
            d.addProperty("userId", u.userId());
            d.addProperty("createdDate", now());
            u.tenant.list("documents").add(d);
        }
    }

    private static JsonObject employee(Store.Session u, long userId) {
        for (JsonObject d : u.tenant.list("departments")) {
            for (JsonElement e : d.getAsJsonArray("userList")) {
                if (e.getAsJsonObject().get("userId").getAsLong() == userId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The nearby map's markers: with a radius, the customers within it around lat/lng, each with its point (the app
     * joins those of one building); with a city name, the groups of that city's customers by district ("area") and
     * street, each at the mean point of its customers with their number.
     */
    private static Object mapGroups(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonArray out = new JsonArray();
        Map<String, List<JsonObject>> groups = new java.util.LinkedHashMap<>();
        for (JsonObject c : u.tenant.list("customers")) {
            if (!c.has("lat") || !c.has("lng")) {
                continue;
            }
            if (r.param("radius") != null) {
                if (metres(Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lng")), c.get("lat").getAsDouble(),
                        c.get("lng").getAsDouble()) <= Double.parseDouble(r.param("radius"))) {
                    JsonObject building = new JsonObject();
                    building.addProperty("id", text(c, "id"));
                    building.add("name", c.get("name"));
                    JsonObject loc = new JsonObject();
                    loc.add("lat", c.get("lat"));
                    loc.add("lng", c.get("lng"));
                    building.add("loc", loc);
                    out.add(building);
                }
            } else if (text(c, "city").equals(r.param("name"))) {
                groups.computeIfAbsent("district/" + text(c, "area"), k -> new ArrayList<>()).add(c);
                groups.computeIfAbsent("street/" + text(c, "street"), k -> new ArrayList<>()).add(c);
            }
        }
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("level", g.getKey().substring(0, g.getKey().indexOf('/')));
            group.addProperty("name", g.getKey().substring(g.getKey().indexOf('/') + 1));
            group.addProperty("lat", g.getValue().stream().mapToDouble(c -> c.get("lat").getAsDouble()).average().orElse(0));
            group.addProperty("lng", g.getValue().stream().mapToDouble(c -> c.get("lng").getAsDouble()).average().orElse(0));
            group.addProperty("num", g.getValue().size());
            out.add(group);
        }
        return out;
    }

    /** Customers that have a point (and the name searched for), nearest first, with their distance in metres. */
    private static Object nearby(CrmServer s, CrmServer.Request r, Store.Session u) {
        double lat = Double.parseDouble(r.param("lat"));
        double lng = Double.parseDouble(r.param("lng"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : u.tenant.list("customers")) {
            if (c.has("lat") && c.has("lng") && !text(c, "lat").isEmpty() && !text(c, "lng").isEmpty()
                    && (r.param("name") == null || text(c, "name").contains(r.param("name")))) {
                JsonObject row = c.deepCopy();
                row.addProperty("distance", String.valueOf(Math.round(metres(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()))));
                out.add(row);
            }
        }
        out.sort(Comparator.comparingDouble(c -> Double.parseDouble(text(c, "distance"))));
        return Actions.page(out, r);
    }

    // ---- contacts and tags ----

    private static Object saveContact(CrmServer s, CrmServer.Request r, Store.Session u, boolean update) {
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "姓名未填写");
        }
        JsonObject record = update ? required(find(u.tenant.list("contacts"), r.param("id"))) : new JsonObject();
        String company = r.param("customerName");
        if ("scan".equals(r.param("from")) && company != null && !company.trim().isEmpty()) {
            // a scanned card's company: the customer of that name, or a new one of the user's
            JsonObject customer = null;
            for (JsonObject c : u.tenant.list("customers")) {
                customer = company.trim().equals(text(c, "name")) ? c : customer;
            }
            if (customer == null) {
                customer = new JsonObject();
                customer.addProperty("id", s.store.nextId());
                customer.addProperty("name", company.trim());
                customer.addProperty("ownerId", u.userId());
                customer.addProperty("cstName", "5010");
                customer.addProperty("dataSource", 1);
                customer.addProperty("createdDate", now());
                customer.addProperty("updatedDate", now());
                customer.addProperty("lastContactDate", String.valueOf(System.currentTimeMillis()));
                u.tenant.list("customers").add(customer);
            }
            r.params.put("customerId", text(customer, "id"));
        }
        fill(record, r);
        record.addProperty("updatedDate", now());
        JsonObject customer = customer(u, r.param("cust_id") != null ? r.param("cust_id") : r.param("customerId"));
        if (customer != null) {
            record.add("customerId", customer.get("id"));
            record.add("customerName", customer.get("name"));
        }
        if (!update) {
            record.addProperty("id", s.store.nextId());
            record.addProperty("ownerId", u.userId());
            record.addProperty("dataSource", 1);
            record.addProperty("createdDate", now());
            u.tenant.list("contacts").add(record);
        }
        return record;
    }

    private static Object saveTag(CrmServer s, CrmServer.Request r, Store.Session u, boolean update) {
        String name = r.param("tagname");
        if (name == null || name.trim().isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "标签名称未填写");
        }
        JsonObject tag = update ? required(find(u.tenant.list("tags"), r.param("id"))) : new JsonObject();
        if (!update) {
            long id = s.store.nextId();
            tag.addProperty("id", id);
            tag.addProperty("tagid", id);
            u.tenant.list("tags").add(tag);
        }
        tag.addProperty("tagname", name.trim());
        tag.addProperty("name", name.trim());
        tag.addProperty("tagcolor", r.param("tagcolor"));
        tag.addProperty("module", r.param("module"));
        return tag;
    }

    private static JsonArray tags(Store.Session u, String tagIds) {
        JsonArray out = new JsonArray();
        for (String id : ids(tagIds)) {
            JsonObject t = find(u.tenant.list("tags"), id);
            if (t != null) {
                out.add(t);
            }
        }
        return out;
    }

    /** The lines of a card picture: the text of the QR code it carries (the card reader's input here). */
    private static String[] cardLines(Store.Upload picture) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture.bytes));
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(source))).getText().split("\n");
        } catch (Exception e) {
            throw new Actions.Failure(Actions.ERROR, "名片识别失败");
        }
    }

    /** A vCard of a card's lines: e-mail, phone (mobile when it is one), company, then name and title in their order. */
    private static String vCard(String[] lines) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        List<String> rest = new ArrayList<>();
        for (String line : lines) {
            String l = line.trim();
            if (l.contains("@")) {
                card.append("EMAIL:").append(l).append('\n');
            } else if (l.replaceAll("[-+ ()]", "").matches("\\d{7,}")) {
                card.append(l.replaceAll("\\D", "").matches("(86)?1\\d{10}") ? "TEL;CELL:" : "TEL;WORK:").append(l).append('\n');
            } else if (l.matches(".*(公司|集团|有限|厂|行|店)$")) {
                card.append("ORG:").append(l).append('\n');
            } else if (!l.isEmpty()) {
                rest.add(l);
            }
        }
        if (!rest.isEmpty()) {
            card.append("FN:").append(rest.get(0)).append('\n');
        }
        if (rest.size() > 1) {
            card.append("TITLE:").append(rest.get(1)).append('\n');
        }
        return card.append("END:VCARD").toString();
    }

    // ---- helpers ----

    private static JsonArray items(Store.Session u, String list, String defaults) {
        List<JsonObject> seeded = u.tenant.list(list);
        return seeded.isEmpty() ? JsonParser.parseString(defaults).getAsJsonArray() : Store.array(seeded);
    }

    /** Copies the request's record fields into the record. */
    private static void fill(JsonObject record, CrmServer.Request r) {
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!NOT_FIELDS.contains(e.getKey()) && e.getValue() != null && !"null".equals(e.getValue())) {
                record.addProperty(e.getKey(), e.getValue().trim());
            }
        }
    }

    private static String flag(JsonObject record, String field, String type) {
        String on = "0".equals(type) ? "1" : "0";
        required(record).addProperty(field, on);
        return on;
    }

    /** Shares a customer or contact: "userIds" become its shared users, or its project members ("middle" 0); "batch" adds them. */
    private static JsonArray share(Store.Session u, JsonObject c, CrmServer.Request r) {
        String group = "0".equals(r.param("middle")) ? "middleUsers" : "sharedUsers";
        List<String> users = ids(r.param("userIds"));
        if (r.param("batch") != null && c.has(group)) {
            for (JsonElement e : c.getAsJsonArray(group)) {
                if (!users.contains(e.getAsString())) {
                    users.add(e.getAsString());
                }
            }
        }
        JsonArray kept = new JsonArray();
        users.forEach(kept::add);
        c.add(group, kept);
        return team(u, c);
    }

    /** A customer's sales staff as employees: the owner, then the shared users and the project members. */
    static JsonArray team(Store.Session u, JsonObject c) {
        JsonArray out = new JsonArray();
        if (c.has("ownerId")) {
            out.add(employee(u, text(c, "ownerId"), "isOwner"));
        }
        for (String group : new String[]{"sharedUsers", "middleUsers"}) {
            for (JsonElement e : c.has(group) ? c.getAsJsonArray(group) : new JsonArray()) {
                JsonObject emp = employee(u, e.getAsString(), group.equals("middleUsers") ? "isMiddle" : "isSales");
                if (emp != null) {
                    out.add(emp);
                }
            }
        }
        return out;
    }

    /** The employee of a user id (from the departments' users), with a flag set. */
    private static JsonObject employee(Store.Session u, String userId, String flag) {
        for (JsonObject d : u.tenant.list("departments")) {
            for (JsonElement e : d.has("userList") ? d.getAsJsonArray("userList") : new JsonArray()) {
                if (userId.equals(text(e.getAsJsonObject(), "userId"))) {
                    JsonObject emp = e.getAsJsonObject().deepCopy();
                    emp.addProperty(flag, true);
                    return emp;
                }
            }
        }
        return null;
    }


    /** A market activity, with its list of linked customers. */
    private static JsonObject marketActivity(Store.Session u, String id) {
        JsonObject a = required(find(u.tenant.list("marketActivities"), id));
        if (!a.has("customerIds")) {
            a.add("customerIds", new JsonArray());
        }
        return a;
    }

    private static JsonObject customer(Store.Session u, String id) {
        return find(u.tenant.list("customers"), id);
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        if (id == null) {
            return null;
        }
        synchronized (list) {
            for (JsonObject o : list) {
                if (id.equals(text(o, "id"))) {
                    return o;
                }
            }
        }
        return null;
    }

    private static JsonObject required(JsonObject record) {
        if (record == null) {
            throw new Actions.Failure(Actions.ERROR, "记录不存在或已删除");
        }
        return record;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(id.trim());
                }
            }
        }
        return out;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The time (ms) the given number of days ago: lastContactDate is a time in ms, as the list shows it. */
    private static long daysAgo(String days) {
        return System.currentTimeMillis() - Long.parseLong(days) * 86400000L;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
