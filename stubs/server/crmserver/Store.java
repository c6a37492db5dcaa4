/*
 * Part of the CRM server stand-in: the in-memory store, one per tenant, seeded from the data file.
 * Records are kept as JSON objects, as the app sends and reads them; each list is kept in the order stored.
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    /** One tenant (a company): its record as the app reads it, its users and its data lists. */
    static final class Tenant {
        final JsonObject record;
        final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();

        Tenant(JsonObject record) {
            this.record = record;
        }

        long dbid() {
            return record.get("dbid").getAsLong();
        }

        /** The named list (users, departments, rights, cboValues, customers, ...); empty when the seed has none. */
        synchronized List<JsonObject> list(String name) {
            return lists.computeIfAbsent(name, k -> new ArrayList<>());
        }

        synchronized JsonObject find(String list, String field, String value) {
            for (JsonObject o : list(list)) {
                if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                    return o;
                }
            }
            return null;
        }
    }

    /** A logged-in user: the session code the app sends in its "code" header. */
    static final class Session {
        final Tenant tenant;
        final JsonObject user;

        Session(Tenant tenant, JsonObject user) {
            this.tenant = tenant;
            this.user = user;
        }

        long userId() {
            return user.get("userId").getAsLong();
        }
    }

    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    final List<Tenant> tenants = new ArrayList<>();
    final JsonObject global;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Upload> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    private Store(JsonObject global) {
        this.global = global;
    }

    static Store load(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        Store store = new Store(root.has("global") ? root.getAsJsonObject("global") : new JsonObject());
        for (JsonElement t : root.getAsJsonArray("tenants")) {
            JsonObject seed = t.getAsJsonObject();
            Tenant tenant = new Tenant(seed.getAsJsonObject("tenant"));
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    for (JsonElement o : e.getValue().getAsJsonArray()) {
                        tenant.list(e.getKey()).add(o.getAsJsonObject());
                    }
                }
            }
            store.tenants.add(tenant);
        }
        return store;
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    Tenant tenant(long dbid) {
        for (Tenant t : tenants) {
            if (t.dbid() == dbid) {
                return t;
            }
        }
        return null;
    }

    String newSession(Tenant tenant, JsonObject user) {
        String code = UUID.randomUUID().toString().replace("-", "");
        sessions.put(code, new Session(tenant, user));
        return code;
    }

    String keepFile(Upload upload) {
        String key = nextId() + "_" + upload.name;
        files.put(key, upload);
        return key;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
