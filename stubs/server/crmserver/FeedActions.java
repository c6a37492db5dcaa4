/*
 * Part of the CRM server stand-in: part feed's actions, mail and the dynamic feed. The mail account lives on
 * this server: a sent mail is kept in the sender's sent box and in the inbox of every user of the tenant whose
 * email address it names. Lists are tenant lists of the store ("mails", "mailFolders", "dynamics", "topics",
 * "attentions"); every answer is computed from the request and them.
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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class FeedActions {

    /** Mail folders, as the app's MailConstant.MailFolder numbers them. */
    static final long INBOX = 1, DRAFTS = 2, SENTBOX = 3, DELBOX = 4, SPAMBOX = 5, OUTBOX = 10;

    private FeedActions() {
    }

    static void register(Map<String, Actions.Action> t) {
        // mail: lists
        t.put("act_mail_list_inbox_emails", (s, r, u) -> mails(u, r, m -> inFolder(m, r, INBOX)));
        t.put("act_mail_list_draft_emails", (s, r, u) -> mails(u, r, m -> inFolder(m, r, DRAFTS)));
        t.put("act_mail_list_outbox_emails", (s, r, u) -> mails(u, r, m -> inFolder(m, r, SENTBOX)));
        t.put("act_mail_list_trashbox_emails", (s, r, u) -> mails(u, r, m -> inFolder(m, r, DELBOX)));
        t.put("act_mail_list_spambox_emails", (s, r, u) -> mails(u, r, m -> inFolder(m, r, SPAMBOX)));
        t.put("act_mail_list_later_outbox_emails", (s, r, u) -> mails(u, r, m -> inFolder(m, r, OUTBOX)));
        t.put("act_mail_list_banner_emails", (s, r, u) -> mails(u, r, m -> !"0".equals(str(m, "flag")) && folder(m) != DELBOX));
        t.put("act_list_customer_emails", (s, r, u) -> mails(u, r, m -> eq(m, "custId", r.param("customerId")) && folder(m) != DELBOX));
        t.put("act_list_contact_emails", (s, r, u) -> mails(u, r, m -> eq(m, "contactId", r.param("contactId")) && folder(m) != DELBOX));
        t.put("act_mail_unread_count_and_other_folder", FeedActions::unreadAndFolders);
        t.put("act_mail_folders", (s, r, u) -> {
            JsonObject o = new JsonObject();
            o.add("emailFolders", Store.array(owned(u, r, "mailFolders")));
            return o;
        });
        // mail: one mail
        t.put("act_mail_view_normal_email", FeedActions::viewMail);
        t.put("act_display_email_content", (s, r, u) -> str(mailByEmailId(u, r.param("emailId")), "emailContent"));
        t.put("act_update_mail_reand_and_receipt_status", (s, r, u) -> set(mail(u, r.param("dataId")), "read", true));
        t.put("act_send_mail_receipt", (s, r, u) -> receipt(s, u, mail(u, r.param("dataId")), true));
        t.put("act_no_send_mail_receipt", (s, r, u) -> receipt(s, u, mail(u, r.param("dataId")), false));
        t.put("getEmailStatus", (s, r, u) -> {
            JsonArray out = new JsonArray();
            for (String id : String.valueOf(r.param("ids")).split(",")) {
                JsonObject m = id.trim().isEmpty() ? null : u.tenant.find("mails", "dataId", id.trim());
                if (m != null) {
                    JsonObject o = new JsonObject();
                    o.add("id", m.get("dataId"));
                    o.addProperty("is_read", m.get("read").getAsBoolean() ? "Y" : "N");
                    out.add(o);
                }
            }
            return out;
        });
        t.put("act_view_email_opened_log", (s, r, u) -> {
            JsonObject o = new JsonObject();
            JsonObject m = mailByEmailId(u, r.param("emailId"));
            o.add("logs", m.has("logs") ? m.get("logs") : new JsonArray());
            return o;
        });
        // mail: flags, moves and deletes of selected mails ("11,12" or "11_3,12_3")
        t.put("act_mail_batch_mark_email_as_flag", (s, r, u) -> each(u, r, m -> m.addProperty("flag", r.param("flag"))));
        t.put("act_mail_mark_email_as_tag", (s, r, u) -> {
            each(u, r, m -> {
                if ("read".equals(r.param("flag"))) {
                    m.addProperty("read", Boolean.parseBoolean(r.param("isread")));
                } else {
                    m.addProperty("flag", r.param("flag"));
                }
            });
            return emailMsg(null);
        });
        t.put("act_mail_batch_move_to_emails", (s, r, u) -> {
            long to = Long.parseLong(r.param("toFolderId"));
            each(u, r, m -> m.addProperty("folderId", to));
            return folderOf(u, r, to);
        });
        t.put("act_mail_batch_remove_emails", (s, r, u) -> each(u, r, m -> m.addProperty("folderId", DELBOX)));
        t.put("act_mail_batch_delete_forever_emails", (s, r, u) -> each(u, r, m -> u.tenant.list("mails").remove(m)));
        t.put("act_mail_remove_one_email", (s, r, u) -> set(mail(u, r.param("dataId")), "folderId", DELBOX));
        t.put("act_mail_delete_forever_email", (s, r, u) -> {
            u.tenant.list("mails").remove(mail(u, r.param("dataId")));
            return null;
        });
        // mail: writing
        t.put("act_mail_compose_normal_email", (s, r, u) -> sendInfo(u, r, null, ""));
        t.put("act_mail_forward_normal_email", (s, r, u) -> sendInfo(u, r, mail(u, r.param("dataId")), "Fw: "));
        t.put("act_mail_init_reply_normal_email", (s, r, u) -> sendInfo(u, r, mail(u, r.param("dataId")), "Re: "));
        t.put("act_mail_edit_email_draft", (s, r, u) -> sendInfo(u, r, mail(u, r.param("dataId")), ""));
        t.put("act_init_retry_edit_sendemail", (s, r, u) -> sendInfo(u, r, mail(u, r.param("dataId")), ""));
        t.put("act_mail_change_email_accounts", (s, r, u) -> {
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(account(u));
            o.add("accounts", a);
            return o;
        });
        t.put("act_chg_contacts_without_sort", FeedActions::contacts);
        t.put("act_mail_upload_email_attachment", FeedActions::uploadAttachments);
        t.put("act_mail_create_compose_normal_email", FeedActions::send);
        t.put("act_quick_reply_email", FeedActions::send);
        t.put("act_mail_sync_send_email", FeedActions::send);
        // dynamic: the feeds (DynamicUtil.getLoadDataAction)
        t.put("action_feed_find", (s, r, u) -> feed(u, r, d -> true));
        t.put("action_feed_findAttention", (s, r, u) -> feed(u, r, d -> true));
        t.put("action_feed_findRefMes", (s, r, u) -> feed(u, r, d -> has(d, "atUsers", u.userId())));
        // type "1": the user's own posts that others commented on or liked; otherwise the posts he did that to
        t.put("action_feed_findMyReply", (s, r, u) -> feed(u, r, d -> "1".equals(r.param("type"))
                ? eq(d, "createBy", String.valueOf(u.userId())) && d.getAsJsonArray("commentList").size() > 0 : commentedBy(d, u.userId())));
        t.put("action_feed_findMyApproved", (s, r, u) -> feed(u, r, d -> "1".equals(r.param("type"))
                ? eq(d, "createBy", String.valueOf(u.userId())) && d.getAsJsonArray("approverIds").size() > 0 : has(d, "approverIds", u.userId())));
        t.put("action_feed_findIntrestDy", (s, r, u) -> feed(u, r, d -> has(d, "favoritedBy", u.userId())));
        t.put("action_feed_findByTopic", (s, r, u) -> feed(u, r, d -> has(d, "topicIds", r.param("topicId"))));
        t.put("action_feed_findDynamicByUserId", (s, r, u) -> feed(u, r, d -> eq(d, "createBy", r.param("userId"))));
        t.put("action_feed_findDyByIds", (s, r, u) -> feed(u, r, d -> Arrays.asList(String.valueOf(r.param("ids")).split(",")).contains(str(d, "id"))));
        for (String record : new String[]{"action_getCustomer", "action_contact_loadFeeds", "action_trail_loadFeeds",
                "action_get_moblie_page_info", "action_oppo_loadFeeds", "action_contract_loadFeeds", "action_market_act_loadFeeds"}) {
            t.put(record, (s, r, u) -> feed(u, r, d -> eq(d, "groupId", r.param("id"))));
        }
        // dynamic: writing and the operations on a post
        t.put("action_customer_feed", FeedActions::post);
        t.put("action_customer_feed_addGroupComments", FeedActions::comment);
        t.put("action_feed_approve", (s, r, u) -> {
            JsonObject d = dynamic(u, r.param("id"));
            toggle(d, "approverIds", u.userId(), "0".equals(r.param("type")));
            return new JsonObject();
        });
        t.put("action_feed_interest", (s, r, u) -> {
            toggle(dynamic(u, r.param("id")), "favoritedBy", u.userId(), "0".equals(r.param("type")));
            return "ok";
        });
        t.put("action_feed_delGroupFeed", (s, r, u) -> {
            JsonObject d = dynamic(u, r.param("id"));
            u.tenant.list("dynamics").remove(d);
            return deleted(r.param("id"));
        });
        t.put("action_feed_delGroupComments", (s, r, u) -> {
            JsonArray comments = dynamic(u, r.param("id")).getAsJsonArray("commentList");
            for (int i = 0; i < comments.size(); i++) {
                if (String.valueOf(r.param("commentId")).equals(str(comments.get(i).getAsJsonObject(), "id"))) {
                    comments.remove(i);
                    return deleted(r.param("commentId"));
                }
            }
            throw new Actions.Failure(Actions.ERROR, "评论不存在");
        });
        t.put("loadOrSetDelete", (s, r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("enabled", !u.tenant.record.has("dynamicDeleteEnabled") || u.tenant.record.get("dynamicDeleteEnabled").getAsBoolean());
            return o;
        });
        // dynamic: following users and topics
        t.put("action_feed_attentionSomebody", (s, r, u) -> {
            JsonObject a = attention(u, u.userId());
            toggle(a, "follows", Long.parseLong(r.param("userId")), "0".equals(r.param("type")));
            return "ok";
        });
        t.put("action_feed_findAttentionNum", (s, r, u) -> {
            long who = Long.parseLong(r.param("userId"));
            long attenMe = 0;
            for (JsonObject a : u.tenant.list("attentions")) {
                attenMe += has(a, "follows", who) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("myAtten", attention(u, who).getAsJsonArray("follows").size());
            o.addProperty("attenMe", attenMe);
            return o;
        });
        // dynamic: a user's page (UserDynamicActivity) and his following and fans lists (FocusFansActivity)
        t.put("act_get_user_info", (s, r, u) -> {
            JsonObject user = r.param("userId") == null ? u.user : find(u, "users", "userId", r.param("userId"));
            JsonObject d = Actions.userDetail(u.tenant, user);
            d.addProperty("isAttention", has(attention(u, u.userId()), "follows", user.get("userId").getAsLong()) ? "1" : "0");
            return d;
        });
        t.put("action_feed_findMyAttentionUsers", (s, r, u) -> focusFans(u, attention(u, Long.parseLong(r.param("userId"))).getAsJsonArray("follows")));
        t.put("action_feed_findAttentionMeUsers", (s, r, u) -> {
            JsonArray fans = new JsonArray();
            for (JsonObject a : u.tenant.list("attentions")) {
                if (has(a, "follows", r.param("userId"))) {
                    fans.add(a.get("userId"));
                }
            }
            return focusFans(u, fans);
        });
        t.put("action_feed_findAllTopics", (s, r, u) -> topics(u, r, tp -> true));
        t.put("action_feed_findMyTopics", (s, r, u) -> topics(u, r, tp -> eq(tp, "createBy", String.valueOf(u.userId()))));
        t.put("action_feed_findMyAttenTopic", (s, r, u) -> topics(u, r, tp -> has(tp, "followers", u.userId())));
        t.put("action_feed_attentionTopic", (s, r, u) -> {
            toggle(find(u, "topics", "id", r.param("topicId")), "followers", u.userId(), "0".equals(r.param("type")));
            return "ok";
        });
        t.put("action_get_all_dept_group", (s, r, u) -> {
            JsonObject o = new JsonObject();
            JsonArray depts = new JsonArray();
            for (JsonObject d : u.tenant.list("departments")) {
                JsonObject g = new JsonObject();
                g.add("id", d.has("id") ? d.get("id") : d.get("departmentId"));
                g.add("name", d.has("name") ? d.get("name") : d.get("departmentName"));
                g.addProperty("dept", true);
                depts.add(g);
            }
            o.add("departmengList", depts);
            o.add("crmGroupList", Store.array(u.tenant.list("crmGroups")));
            return o;
        });
    }

    // ---- mail ----

    private static long owner(Store.Session u, CrmServer.Request r) {
        String o = r.param("CONSTANT_OWNERID");
        return o == null || o.isEmpty() || "null".equals(o) ? u.userId() : Long.parseLong(o);
    }

    private static List<JsonObject> owned(Store.Session u, CrmServer.Request r, String list) {
        List<JsonObject> out = new ArrayList<>();
        long owner = owner(u, r);
        for (JsonObject o : u.tenant.list(list)) {
            if (o.get("ownerId").getAsLong() == owner) {
                out.add(o);
            }
        }
        return out;
    }

    private static long folder(JsonObject m) {
        return m.get("folderId").getAsLong();
    }

    private static boolean inFolder(JsonObject m, CrmServer.Request r, long folder) {
        String tag = r.param("currentTagId");
        if (tag != null) {
            return eq(m, "tagId", tag);
        }
        String f = r.param("currentFolderId");
        return folder(m) == (f == null ? folder : Long.parseLong(f));
    }

    /** A page of the owner's mails that pass the test, newest first ("currentPage" from 1, "limit" a page). */
    private static Object mails(Store.Session u, CrmServer.Request r, Predicate<JsonObject> test) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : owned(u, r, "mails")) {
            if (test.test(m)) {
                hits.add(m);
            }
        }
        hits.sort((a, b) -> Long.compare(b.get("sentDateTime").getAsLong(), a.get("sentDateTime").getAsLong()));
        int page = intParam(r, "currentPage", 1);
        int size = intParam(r, "limit", 20);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            items.add(hits.get(i));
        }
        int pages = (hits.size() + size - 1) / size;
        JsonObject o = new JsonObject();
        o.addProperty("currentPage", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalCount", hits.size());
        o.addProperty("totalPages", pages);
        o.addProperty("hasNext", page < pages);
        o.add("items", items);
        return o;
    }

    private static Object unreadAndFolders(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonArray folders = new JsonArray();
        List<JsonObject> mails = owned(u, r, "mails");
        for (long f : new long[]{INBOX, DRAFTS, SENTBOX, DELBOX, SPAMBOX, OUTBOX}) {
            folders.add(unread(f, mails, m -> folder(m) == f));
        }
        JsonArray redflag = new JsonArray();
        redflag.add(unread(-2, mails, m -> !"0".equals(str(m, "flag")) && folder(m) != DELBOX));
        JsonObject unreadResult = new JsonObject();
        unreadResult.add("folders", folders);
        unreadResult.add("redflag", redflag);
        unreadResult.add("tags", new JsonArray());
        JsonObject o = new JsonObject();
        o.add("unreadResult", unreadResult);
        o.add("emailFolders", Store.array(owned(u, r, "mailFolders")));
        o.add("emailTags", new JsonArray());
        return o;
    }

    private static JsonObject unread(long folder, List<JsonObject> mails, Predicate<JsonObject> in) {
        int n = 0;
        for (JsonObject m : mails) {
            n += in.test(m) && !m.get("read").getAsBoolean() ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("folderId", folder);
        o.addProperty("unreadCount", n);
        return o;
    }

    private static JsonObject mail(Store.Session u, String dataId) {
        return find(u, "mails", "dataId", dataId);
    }

    private static JsonObject mailByEmailId(Store.Session u, String emailId) {
        return find(u, "mails", "emailId", emailId);
    }

    private static Object viewMail(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject m = mail(u, r.param("dataId"));
        JsonObject e = new JsonObject();
        for (String f : new String[]{"dataId", "emailId", "folderId", "emailAccountId", "emailOutState", "needReceipt", "read",
                "toAddresses", "ccAddresses", "bccAddresses", "emailContent"}) {
            e.add(f, m.get(f));
        }
        e.add("emailSubject", m.get("subject"));
        e.add("fromName", m.get("senderName"));
        e.add("fromAddr", m.get("fromAddr"));
        e.add("sendingDate", m.get("sentDateTime"));
        e.addProperty("sentLater", false);
        JsonObject o = new JsonObject();
        o.add("email", e);
        o.add("attachments", m.get("attachments"));
        return o;
    }

    /** The reader answers the sender's request for a receipt: the mail is read, and (when sent) the sender's copy logs it. */
    private static Object receipt(CrmServer s, Store.Session u, JsonObject m, boolean send) {
        m.addProperty("read", true);
        m.addProperty("needReceipt", false);
        if (send) {
            for (JsonObject copy : u.tenant.list("mails")) {
                if (copy != m && str(copy, "emailId").equals(str(m, "emailId")) && folder(copy) == SENTBOX) {
                    JsonObject log = new JsonObject();
                    log.addProperty("mailAddress", str(account(u), "emailAccount"));
                    log.addProperty("openedDate", System.currentTimeMillis());
                    copy.getAsJsonArray("logs").add(log);
                    copy.addProperty("openedCount", copy.getAsJsonArray("logs").size());
                }
            }
        }
        return "ok";
    }

    /** Runs the change on every selected mail of the request ("rowSelected": data ids, each maybe "_folder"). */
    private static Object each(Store.Session u, CrmServer.Request r, java.util.function.Consumer<JsonObject> change) {
        String rows = r.param("rowSelected");
        if (rows == null || rows.isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "请选择邮件");
        }
        for (String row : rows.split(",")) {
            change.accept(mail(u, row.split("_")[0].trim()));
        }
        return null;
    }

    private static JsonObject folderOf(Store.Session u, CrmServer.Request r, long id) {
        for (JsonObject f : owned(u, r, "mailFolders")) {
            if (str(f, "id").equals(String.valueOf(id))) {
                return f;
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", String.valueOf(id));
        return f;
    }

    private static JsonObject account(Store.Session u) {
        JsonObject a = new JsonObject();
        a.addProperty("id", u.userId());
        a.addProperty("emailAccount", address(u.user));
        return a;
    }

    private static String address(JsonObject user) {
        return user.has("email") && !user.get("email").isJsonNull() ? user.get("email").getAsString()
                : user.get("userName").getAsString();
    }

    private static Object sendInfo(Store.Session u, CrmServer.Request r, JsonObject from, String prefix) {
        JsonObject o = new JsonObject();
        // A draft being edited keeps its mail id; a new, replying or forwarding mail gets a new one.
        o.addProperty("emailId", from != null && prefix.isEmpty() ? str(from, "emailId") : UUID.randomUUID().toString());
        o.add("defaultAccount", account(u));
        JsonObject signature = new JsonObject();
        signature.addProperty("signatureBody", u.user.get("displayName").getAsString());
        o.add("defaultSignature", signature);
        if (from != null) {
            JsonObject d = new JsonObject();
            d.addProperty("emailSubject", prefix + str(from, "subject"));
            if (prefix.startsWith("Re")) {
                JsonArray to = new JsonArray();
                JsonObject sender = new JsonObject();
                sender.add("name", from.get("senderName"));
                sender.add("mail", from.get("fromAddr"));
                to.add(sender);
                d.add("toAddresses", to);
                if (String.valueOf(r.param("action")).startsWith("reply_all")) {
                    d.add("ccAddresses", from.get("ccAddresses"));
                }
            } else if (prefix.isEmpty()) {
                d.add("toAddresses", from.get("toAddresses"));
                d.add("ccAddresses", from.get("ccAddresses"));
                d.add("bccAddresses", from.get("bccAddresses"));
            }
            o.add("emailDetails", d);
            boolean original = !String.valueOf(r.param("action")).endsWith("no_original");
            o.addProperty("editorContent", original ? str(from, "emailContent") : "");
            o.add("oldEmailAttachments", prefix.startsWith("Re") ? new JsonArray() : from.get("attachments"));
        }
        return o;
    }

    private static Object contacts(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonArray people = new JsonArray();
        for (JsonObject user : u.tenant.list("users")) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(user.get("userId").getAsLong()));
            c.add("userId", user.get("userId"));
            c.add("name", user.get("displayName"));
            c.addProperty("mailAddress", address(user));
            people.add(c);
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", "1");
        group.addProperty("name", str(u.tenant.record, "tenantName"));
        group.add("contacts", people);
        JsonArray internal = new JsonArray();
        internal.add(group);
        JsonArray recent = new JsonArray();
        for (JsonObject m : owned(u, r, "mails")) {
            if (folder(m) == SENTBOX) {
                for (JsonElement to : m.getAsJsonArray("toAddresses")) {
                    JsonObject c = new JsonObject();
                    c.add("name", to.getAsJsonObject().get("name"));
                    c.add("mailAddress", to.getAsJsonObject().get("mail"));
                    recent.add(c);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("contacts", recent);
        o.add("internalContacts", internal);
        o.add("custContacts", new JsonArray());
        return o;
    }

    private static Object uploadAttachments(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonArray atts = new JsonArray();
        for (Store.Upload f : r.files.values()) {
            JsonObject a = new JsonObject();
            String key = s.store.keepFile(f);
            a.addProperty("attachId", s.store.nextId());
            a.addProperty("sourceId", key);
            a.addProperty("fileName", f.name);
            a.addProperty("fileSize", (long) f.bytes.length);
            a.addProperty("displaySize", f.bytes.length / 1024 + "K");
            a.addProperty("attExtension", f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.') + 1) : "");
            atts.add(a);
        }
        if (atts.size() == 0) {
            throw new Actions.Failure(Actions.ERROR, "没有文件");
        }
        JsonObject o = new JsonObject();
        o.add("atts", atts);
        return o;
    }

    /**
     * The stored file of the mail attachment that act_mail_download_email_attachment asks for ("attId"), from the
     * mails of the caller's tenant; "" when there is none; null for any other request.
     */
    static String attachmentKey(CrmServer s, CrmServer.Request r) {
        if (!"act_mail_download_email_attachment".equals(r.action)) {
            return null;
        }
        Store.Session u = r.code == null ? null : s.store.sessions.get(r.code);
        for (JsonObject m : u == null ? new ArrayList<JsonObject>() : u.tenant.list("mails")) {
            for (JsonElement a : m.getAsJsonArray("attachments")) {
                if (str(a.getAsJsonObject(), "attachId").equals(String.valueOf(r.param("attId")))) {
                    return str(a.getAsJsonObject(), "sourceId");
                }
            }
        }
        return "";
    }

    /**
     * Sends (or, with saveOperation "save_draft", saves as a draft) the mail of the "email" parameter: the sender's
     * copy in the sent box (drafts: the draft box, replacing the draft being edited), one in the inbox of each user
     * named in To, Cc or Bcc. A resend ("dataId" alone) sends the stored mail again, out of the later-send box.
     */
    private static Object send(CrmServer s, CrmServer.Request r, Store.Session u) {
        // a form that names no mail may still send the field, empty or "null" (the mail send service does)
        String dataId = r.param("dataId") == null || r.param("dataId").isEmpty() || "null".equals(r.param("dataId")) ? null : r.param("dataId");
        JsonObject old = dataId == null ? null : find(u, "mails", "dataId", dataId);
        JsonObject email = r.param("email") != null ? JsonParser.parseString(r.param("email")).getAsJsonObject() : null;
        if (email == null && old == null) {
            throw new Actions.Failure(Actions.ERROR, "邮件内容为空");
        }
        boolean draft = String.valueOf(r.param("saveOperation")).toLowerCase().contains("draft");
        if (old != null && (folder(old) == DRAFTS || folder(old) == OUTBOX)) {
            u.tenant.list("mails").remove(old);
        }
        JsonObject m = new JsonObject();
        m.addProperty("dataId", s.store.nextId());
        m.addProperty("emailId", r.param("emailId") != null ? r.param("emailId") : UUID.randomUUID().toString());
        m.addProperty("ownerId", u.userId());
        m.addProperty("folderId", draft ? DRAFTS : SENTBOX);
        m.addProperty("emailAccountId", u.userId());
        m.addProperty("emailOutState", draft ? "W" : "S");
        m.add("subject", email != null ? email.get("emailSubject") : old.get("subject"));
        String html = r.param("editorContent") != null ? r.param("editorContent") : old != null ? str(old, "emailContent") : "";
        m.addProperty("emailContent", html);
        m.addProperty("content", text(html));
        m.add("senderName", u.user.get("displayName"));
        m.addProperty("fromAddr", address(u.user));
        m.addProperty("account", address(u.user));
        for (String f : new String[]{"toAddresses", "ccAddresses", "bccAddresses"}) {
            m.add(f, email != null && email.has(f) && !email.get(f).isJsonNull() ? email.get(f) : old != null ? old.get(f) : new JsonArray());
            // an address typed without a name is named as the mail server knows it: the colleague's name, else the address
            for (JsonElement to : m.getAsJsonArray(f)) {
                JsonObject t = to.getAsJsonObject();
                if (str(t, "name").isEmpty()) {
                    JsonObject user = userByAddress(u, str(t, "mail"));
                    t.addProperty("name", user != null ? str(user, "displayName") : str(t, "mail"));
                }
            }
        }
        StringBuilder names = new StringBuilder();
        for (JsonElement to : m.getAsJsonArray("toAddresses")) {
            JsonObject t = to.getAsJsonObject();
            names.append(names.length() > 0 ? "," : "").append(t.has("name") && !t.get("name").isJsonNull() ? str(t, "name") : str(t, "mail"));
        }
        m.addProperty("receiverName", names.toString());
        m.addProperty("address", m.getAsJsonArray("toAddresses").size() > 0 ? str(m.getAsJsonArray("toAddresses").get(0).getAsJsonObject(), "mail") : "");
        m.addProperty("inOrOut", "O");
        m.addProperty("sentDateTime", System.currentTimeMillis());
        m.addProperty("read", true);
        m.addProperty("flag", "0");
        JsonArray atts = new JsonArray();
        for (String list : new String[]{"oldAttachsJsonData", "newAttachsJsonData"}) {
            if (r.param(list) != null && r.param(list).trim().startsWith("[")) {
                atts.addAll(JsonParser.parseString(r.param(list)).getAsJsonArray());
            }
        }
        m.add("attachments", atts);
        m.addProperty("attach", atts.size() > 0);
        m.addProperty("needReceipt", false);
        m.addProperty("openedCount", 0);
        m.add("logs", new JsonArray());
        u.tenant.list("mails").add(m);
        if (!draft) {
            for (String f : new String[]{"toAddresses", "ccAddresses", "bccAddresses"}) {
                for (JsonElement to : m.getAsJsonArray(f)) {
                    JsonObject user = userByAddress(u, str(to.getAsJsonObject(), "mail"));
                    if (user != null) {
                        JsonObject copy = m.deepCopy();
                        copy.addProperty("dataId", s.store.nextId());
                        copy.add("ownerId", user.get("userId"));
                        copy.addProperty("folderId", INBOX);
                        copy.addProperty("inOrOut", "I");
                        copy.addProperty("read", false);
                        copy.addProperty("address", address(u.user));
                        u.tenant.list("mails").add(copy);
                    }
                }
            }
        }
        return emailMsg(m.get("dataId").getAsLong());
    }

    /** The plain text of the mail's HTML body: tags dropped, character references (the editor's "&#35831;") resolved. */
    private static String text(String html) {
        java.util.regex.Matcher ref = java.util.regex.Pattern.compile("&#(\\d+);").matcher(html.replaceAll("<[^>]*>", ""));
        StringBuffer out = new StringBuffer();
        while (ref.find()) {
            ref.appendReplacement(out, new String(Character.toChars(Integer.parseInt(ref.group(1)))));
        }
        ref.appendTail(out);
        return out.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    private static JsonObject userByAddress(Store.Session u, String address) {
        for (JsonObject user : u.tenant.list("users")) {
            if (address(user).equalsIgnoreCase(String.valueOf(address))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject emailMsg(Long dataId) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", Actions.OK);
        o.addProperty("dataId", dataId);
        return o;
    }

    // ---- dynamic ----

    private static JsonObject dynamic(Store.Session u, String id) {
        return find(u, "dynamics", "id", id);
    }

    /**
     * A page of the posts that pass the test, newest first: those with an index below "lastIndex" (none: from
     * the newest), at most 20. Each copy says whether this user liked or favoured it.
     */
    private static Object feed(Store.Session u, CrmServer.Request r, Predicate<JsonObject> test) {
        long last = r.param("lastIndex") == null ? Long.MAX_VALUE : Long.parseLong(r.param("lastIndex"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject d : u.tenant.list("dynamics")) {
            if (d.get("index").getAsLong() < last && (r.param("depId") == null || eq(d, "depId", r.param("depId")))
                    && (r.param("userGroupId") == null || eq(d, "userGroupId", r.param("userGroupId"))) && test.test(d)) {
                hits.add(d);
            }
        }
        hits.sort((a, b) -> Long.compare(b.get("index").getAsLong(), a.get("index").getAsLong()));
        JsonArray items = new JsonArray();
        for (JsonObject d : hits.subList(0, Math.min(20, hits.size()))) {
            JsonObject c = d.deepCopy();
            c.addProperty("approvered", has(d, "approverIds", u.userId()) ? 1 : 0);
            c.addProperty("favorited", has(d, "favoritedBy", u.userId()) ? 1 : 0);
            JsonArray approvers = new JsonArray();
            for (JsonElement id : d.getAsJsonArray("approverIds")) {
                JsonObject e = new JsonObject();
                e.add("id", id);
                e.add("userId", id);
                approvers.add(e);
            }
            c.add("approvers", approvers);
            c.addProperty("approveCount", approvers.size());
            c.addProperty("commentCount", d.getAsJsonArray("commentList").size());
            items.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("hasMore", hits.size() > 20 ? 1 : 0);
        o.addProperty("hasNext", hits.size() > 20);
        o.addProperty("totalCount", hits.size());
        o.add("users", new JsonArray());
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The files of a post or comment: the uploaded URLs, names and sizes the request lists (comma-separated). */
    private static JsonArray files(CrmServer s, CrmServer.Request r) {
        JsonArray out = new JsonArray();
        String[][] kinds = {{"imageUrls", "imageNameLists", "imageSizeLists", "0"}, {"fileUrls", "fileNameLists", "fileSizeLists", "1"}};
        for (String[] k : kinds) {
            if (r.param(k[0]) == null || r.param(k[0]).isEmpty()) {
                continue;
            }
            String[] urls = r.param(k[0]).split(",");
            String[] names = String.valueOf(r.param(k[1])).split(",");
            String[] sizes = String.valueOf(r.param(k[2])).split(",");
            for (int i = 0; i < urls.length; i++) {
                JsonObject f = new JsonObject();
                f.addProperty("id", String.valueOf(s.store.nextId()));
                f.addProperty("fileType", Integer.parseInt(k[3]));
                f.addProperty("fileName", i < names.length ? names[i] : "");
                f.addProperty("fileLength", i < sizes.length && sizes[i].matches("\\d+") ? Long.parseLong(sizes[i]) : 0L);
                f.addProperty(k[3].equals("0") ? "imageUrl" : "fileUrl", urls[i]);
                if (k[3].equals("0")) {
                    f.addProperty("smallImgUrl", urls[i]);
                }
                out.add(f);
            }
        }
        return out;
    }

    private static JsonArray ids(String list) {
        JsonArray a = new JsonArray();
        if (list != null) {
            for (String id : list.split(",")) {
                if (id.trim().matches("\\d+")) {
                    a.add(Long.parseLong(id.trim()));
                }
            }
        }
        return a;
    }

    static Object post(CrmServer s, CrmServer.Request r, Store.Session u) {
        String text = r.param("content");
        JsonArray files = files(s, r);
        if ((text == null || text.trim().isEmpty()) && files.size() == 0 && r.param("relDynamic") == null) {
            throw new Actions.Failure(Actions.ERROR, "请输入内容");
        }
        JsonObject d = new JsonObject();
        long index = s.store.nextId();
        d.addProperty("id", String.valueOf(index));
        d.addProperty("index", index);
        d.addProperty("createBy", u.userId());
        d.addProperty("createDate", now());
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        content.add("fileList", files);
        d.add("content", content);
        for (String f : new String[]{"groupId", "groupName", "itemTypeId", "itemTypeText", "itemTypeValue", "userGroupId", "depId"}) {
            if (r.param(f) != null && !"null".equals(r.param(f))) {
                d.addProperty(f, r.param(f));
            }
        }
        d.addProperty("groupTypeId", intParam(r, "groupTypeId", 7));
        if (r.param("relDynamic") != null) {
            d.addProperty("repostDynamicId", r.param("relDynamic"));
            d.add("relDy", dynamic(u, r.param("relDynamic")).deepCopy());
        }
        if (r.param("latitude") != null) {
            JsonObject loc = new JsonObject();
            loc.addProperty("latitude", Double.parseDouble(r.param("latitude")));
            loc.addProperty("longitude", Double.parseDouble(r.param("longitude")));
            loc.addProperty("name", r.param("locationName"));
            loc.addProperty("locationAddress", r.param("locationAddress"));
            d.add("location", loc);
        }
        d.add("atUsers", ids(r.param("atUsers")));
        // each user named with @ finds the post among his @me notifications
        for (JsonElement at : d.getAsJsonArray("atUsers")) {
            JsonObject n = new JsonObject();
            n.addProperty("dataId", String.valueOf(s.store.nextId()));
            n.add("userId", at);
            n.addProperty("senderId", u.userId());
            n.addProperty("messageType", "alter");
            n.addProperty("createdTime", System.currentTimeMillis());
            n.addProperty("read", false);
            JsonObject alter = new JsonObject();
            alter.addProperty("title", text);
            alter.add("fromName", u.user.get("displayName"));
            alter.addProperty("dynamicId", index);
            n.addProperty("content", alter.toString());
            u.tenant.list("notifications").add(n);
        }
        JsonArray topicIds = new JsonArray();
        if (r.param("topics") != null) {
            for (String name : r.param("topics").split(",")) {
                if (!name.trim().isEmpty()) {
                    topicIds.add(topic(s, u, name.trim()).get("id"));
                }
            }
        }
        d.add("topicIds", topicIds);
        d.add("approverIds", new JsonArray());
        d.add("favoritedBy", new JsonArray());
        d.add("commentList", new JsonArray());
        synchronized (u.tenant) {
            u.tenant.list("dynamics").add(d);
        }
        JsonObject o = new JsonObject();
        o.add("id", d.get("id"));
        o.add("fileList", files);
        return o;
    }

    private static Object comment(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject d = dynamic(u, r.param("id"));
        JsonArray files = files(s, r);
        if ((r.param("message") == null || r.param("message").trim().isEmpty()) && files.size() == 0) {
            throw new Actions.Failure(Actions.ERROR, "请输入评论内容");
        }
        JsonObject c = new JsonObject();
        long index = s.store.nextId();
        c.addProperty("id", String.valueOf(index));
        c.addProperty("index", index);
        c.add("dynamicId", d.get("id"));
        c.addProperty("createBy", u.userId());
        c.addProperty("createDate", now());
        if (r.param("replyTo") != null && r.param("replyTo").matches("\\d+")) {
            c.addProperty("replyTo", Long.parseLong(r.param("replyTo")));
        }
        JsonObject content = new JsonObject();
        content.addProperty("content", r.param("message"));
        content.add("fileList", files);
        c.add("content", content);
        c.add("atUsers", ids(r.param("atUsers")));
        d.getAsJsonArray("commentList").add(c);
        JsonObject o = c.deepCopy();
        o.add("fileList", files);
        return o;
    }

    private static boolean commentedBy(JsonObject d, long user) {
        for (JsonElement c : d.getAsJsonArray("commentList")) {
            if (c.getAsJsonObject().get("createBy").getAsLong() == user) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject deleted(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("status", 1);
        o.addProperty("info", "删除成功");
        return o;
    }

    /** The topic of that name; a new one when none has it yet. */
    private static JsonObject topic(CrmServer s, Store.Session u, String name) {
        for (JsonObject tp : u.tenant.list("topics")) {
            if (name.equals(str(tp, "name"))) {
                tp.addProperty("lastUpdate", now());
                return tp;
            }
        }
        JsonObject tp = new JsonObject();
        tp.addProperty("id", String.valueOf(s.store.nextId()));
        tp.addProperty("name", name);
        tp.addProperty("createBy", u.userId());
        tp.addProperty("createOn", now());
        tp.addProperty("lastUpdate", now());
        tp.add("followers", new JsonArray());
        u.tenant.list("topics").add(tp);
        return tp;
    }

    /** Topics that pass the test, last updated first, older than "lastUpdate" when given, at most 20. */
    private static Object topics(Store.Session u, CrmServer.Request r, Predicate<JsonObject> test) {
        String before = r.param("lastUpdate");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject tp : u.tenant.list("topics")) {
            if ((before == null || str(tp, "lastUpdate").compareTo(before) < 0) && test.test(tp)) {
                hits.add(tp);
            }
        }
        hits.sort((a, b) -> str(b, "lastUpdate").compareTo(str(a, "lastUpdate")));
        JsonArray items = new JsonArray();
        for (JsonObject tp : hits.subList(0, Math.min(20, hits.size()))) {
            JsonObject c = tp.deepCopy();
            c.addProperty("attentionFlag", has(tp, "followers", u.userId()) ? "1" : "0");
            items.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("hasMore", hits.size() > 20 ? 1 : 0);
        o.addProperty("hasNext", hits.size() > 20);
        o.addProperty("totalCount", hits.size());
        return o;
    }

    private static JsonObject attention(Store.Session u, long user) {
        JsonObject a = u.tenant.find("attentions", "userId", String.valueOf(user));
        if (a == null) {
            a = new JsonObject();
            a.addProperty("userId", user);
            a.add("follows", new JsonArray());
            u.tenant.list("attentions").add(a);
        }
        return a;
    }

    /** The users of the ids, each with his name and whether this user follows him. */
    private static JsonArray focusFans(Store.Session u, JsonArray userIds) {
        JsonArray out = new JsonArray();
        for (JsonElement id : userIds) {
            JsonObject user = find(u, "users", "userId", id.getAsString());
            JsonObject f = new JsonObject();
            f.add("userId", user.get("userId"));
            f.add("realName", user.get("displayName"));
            f.addProperty("selfAttention", has(attention(u, u.userId()), "follows", id.getAsLong()));
            out.add(f);
        }
        return out;
    }

    // ---- helpers ----

    /** The record of the list whose field has the value; an error answer when there is none. */
    private static JsonObject find(Store.Session u, String list, String field, String value) {
        JsonObject o = value == null ? null : u.tenant.find(list, field, value);
        if (o == null) {
            throw new Actions.Failure(Actions.ERROR, "数据不存在");
        }
        return o;
    }

    private static Object set(JsonObject o, String field, Object value) {
        if (value instanceof Boolean) {
            o.addProperty(field, (Boolean) value);
        } else {
            o.addProperty(field, (Number) value);
        }
        return null;
    }

    private static boolean has(JsonObject o, String array, Object value) {
        if (o.has(array)) {
            for (JsonElement e : o.getAsJsonArray(array)) {
                if (e.getAsString().equals(String.valueOf(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the value to the array (on) or takes it out (off). */
    private static void toggle(JsonObject o, String array, long value, boolean on) {
        JsonArray a = o.has(array) ? o.getAsJsonArray(array) : new JsonArray();
        o.add(array, a);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsLong() == value) {
                a.remove(i);
            }
        }
        if (on) {
            a.add(value);
        }
    }

    private static boolean eq(JsonObject o, String field, String value) {
        return value != null && o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value);
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static int intParam(CrmServer.Request r, String name, int fallback) {
        String v = r.param(name);
        return v == null || !v.matches("-?\\d+") ? fallback : Integer.parseInt(v);
    }
}
