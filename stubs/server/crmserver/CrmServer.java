/*
 * Stand-in for the CRM server that the app talks to (a separate small program, run on this machine only).
 * It binds 127.0.0.1, keeps an in-memory store per tenant seeded from stubs/server/seed.json, and answers each
 * action (the URL path: "/" + the action's resource name) from the request and the store, in the envelope the
 * app's Result model reads: {"resultCode": int, "data": ..., "errorMsg": String}.
 *
 * Run: java ... crmserver.CrmServer [port]   (or -Dcrm.server.port=PORT; default DEFAULT_PORT, the port the
 * app's base URLs name). The seed file is -Dcrm.server.seed=PATH, default stubs/server/seed.json.
 * With -Dcrm.server.files.port=PORT it also serves the stored files at "/" + key on that port: the file hosts the app
 * names (http://files.example/KEY, ...) reach it there through the test JVM's hosts file.
 */
package crmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CrmServer {

    public static final int DEFAULT_PORT = 8686;

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private HttpServer files;
    final Store store;

    public CrmServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server on the port and seed file that the settings give. */
    public static CrmServer start() throws IOException {
        int port = Integer.getInteger("crm.server.port", DEFAULT_PORT);
        String seed = System.getProperty("crm.server.seed", "stubs/server/seed.json");
        CrmServer server = new CrmServer(port, Store.load(Files.readString(Paths.get(seed))));
        server.http.start();
        Integer filesPort = Integer.getInteger("crm.server.files.port");
        if (filesPort != null) {
            server.files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), filesPort), 0);
            server.files.createContext("/", server::handle);
            server.files.setExecutor(server.http.getExecutor());
            server.files.start();
        }
        return server;
    }

    /** Sets a setting of a company's record (such as contractApproval "Y" or "N"), as its administrator does on the web. */
    public void setTenantSetting(long dbid, String name, String value) {
        synchronized (store.tenant(dbid)) {
            store.tenant(dbid).record.addProperty(name, value);
        }
    }

    public void stop() {
        http.stop(0);
        if (files != null) {
            files.stop(0);
        }
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("crm.server.port", args[0]);
        }
        start();
        System.out.println("CRM server stand-in on 127.0.0.1:" + Integer.getInteger("crm.server.port", DEFAULT_PORT));
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        int status = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        try {
            Request req = Request.read(ex);
            boolean fileHost = files != null && ex.getLocalAddress().getPort() == files.getAddress().getPort();
            String mailAttachment = FeedActions.attachmentKey(this, req);
            if (fileHost || req.action.startsWith("files/") || mailAttachment != null) {
                Store.Upload file = store.files.get(mailAttachment != null ? mailAttachment
                        : fileHost ? req.action : req.action.substring("files/".length()));
                if (file == null) {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    answer = new byte[0];
                } else {
                    answer = file.bytes;
                    type = "application/octet-stream";
                }
            } else if (req.action.equals("version/lastest")) {
                answer = StartActions.versionNotes(this).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (req.action.equals("action_get_image_code")) {
                answer = StartActions.captcha(this, req);
                type = "image/png";
            } else if (req.action.equals("qiniu_upload") || req.action.equals("qiniu_upload/")) {
                answer = GSON.toJson(Actions.qiniuUpload(this, req)).getBytes(StandardCharsets.UTF_8);
            } else {
                answer = GSON.toJson(Actions.answer(this, req)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            answer = GSON.toJson(Actions.envelope(Actions.ERROR, null, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** One request: the action (path without its leading "/"), the form, query or multipart fields, and the headers the app sends. */
    static final class Request {
        String action;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Store.Upload> files = new LinkedHashMap<>();
        String code;
        String dbid;
        String device;
        String baseUrl;

        String param(String name) {
            return params.get(name);
        }

        static Request read(HttpExchange ex) throws IOException {
            Request r = new Request();
            String path = ex.getRequestURI().getRawPath();
            r.action = path.startsWith("/") ? path.substring(1) : path;
            r.code = ex.getRequestHeaders().getFirst("code");
            r.dbid = ex.getRequestHeaders().getFirst("dbid");
            r.device = ex.getRequestHeaders().getFirst("deviceID");
            r.baseUrl = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                Multipart.parse(body, contentType, r.params, r.files);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : GSON.fromJson(text, com.google.gson.JsonObject.class).entrySet()) {
                        r.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                } else {
                    parseForm(text, r.params);
                }
            }
            return r;
        }

        static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
