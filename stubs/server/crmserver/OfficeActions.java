/*
 * Part of the CRM server stand-in: the actions of the office parts (approval, schedule: tasks). Lists it keeps
 * per tenant (seedable like the others): "approvalTemplates" (a form template: id, name, icon, isForceFlow,
 * formItems [FormTemplateItem], flows [Flow: id, name, aprvTemplateFlowItems [{userId, displayName}]]),
 * "approvalDocuments", "approvalOpinions", "approvalRoles" (id, name, realName, userId: who holds it),
 * "tasks", "taskTags", "taskComments", "taskLogs", "calendars", "calendarSettings",
 * "workReports", "attendanceRules" (the first one applies: beginTime, endTime as "HH:mm"), "attendances", "attendanceSettings".
 */
package crmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class OfficeActions {

    /** Document states, as ApprovalConstant.ApproveDocumentStateEnum numbers them. */
    static final int APPROVING = 1, PASS = 2, VETO = 3, MODIFY = 4, HANDLING = 5, FINISH = 6;
    static final String[] STATE_DES = {"草稿", "审批中", "已通过", "已否决", "待修改", "办理中", "已完成"};

    private OfficeActions() {
    }

    static void register(Map<String, Actions.Action> table) {
        // approval (retrofit2 ApprovalApiService)
        table.put("getFormTemplates", (s, r, u) -> templates(u));
        table.put("getFormItems", (s, r, u) -> template(u, r.param("tempId")).get("formItems"));
        table.put("getFlows", (s, r, u) -> template(u, r.param("tempId")).get("flows"));
        // the one flow a document went by (ApplyFlowPathFragment.loadTheFlow hands its flow id)
        table.put("getTheFlow", (s, r, u) -> flow(u, r.param("tempId")));
        table.put("getMyApplyDocuments", (s, r, u) -> documents(u, r, d -> isUser(d, "creatorId", u)));
        table.put("getMyApproveDocuments", (s, r, u) -> documents(u, r,
                d -> has(d, "approverIds", u.userId()) || has(d, "actedBy", u.userId())));
        table.put("getMyHandleDocuments", (s, r, u) -> documents(u, r, d -> isUser(d, "agentId", u)));
        table.put("getMyCcDocuments", (s, r, u) -> documents(u, r, d -> has(d, "ccIds", u.userId())));
        table.put("getUnReadCount", (s, r, u) -> unread(u));
        table.put("submitDocument", OfficeActions::submit);
        table.put("submitModifyDocument", OfficeActions::modify);
        table.put("getDocumentDetail", (s, r, u) -> detail(u, document(u, r.param("approvalId"))));
        table.put("getEditDocumentDetail", (s, r, u) -> detail(u, document(u, r.param("approvalId"))));
        table.put("getDocumentFormItems", (s, r, u) -> document(u, r.param("approvalId")).get("aprvDocumentItems"));
        table.put("getDocumentAttachments", (s, r, u) -> document(u, r.param("approvalId")).get("attachmentFiles"));
        table.put("operatePass", (s, r, u) -> operate(s, u, r, "PASS"));
        table.put("operateBack", (s, r, u) -> operate(s, u, r, "BACK"));
        table.put("operateVeto", (s, r, u) -> operate(s, u, r, "VETO"));
        table.put("operateTurn", (s, r, u) -> operate(s, u, r, "TURN"));
        table.put("operateAgentStart", (s, r, u) -> operate(s, u, r, "HANDLING"));
        table.put("operateAgentDone", (s, r, u) -> operate(s, u, r, "HANDLED"));
        table.put("operateAgentConfirm", (s, r, u) -> operate(s, u, r, "CONFIRM"));
        // the flow state screen (ApprovalStateActivity, the detail's flow row): the document's flow and its steps
        table.put("action_approval_state", (s, r, u) -> flowState(u, document(u, r.param("id"))));
        // the contract an approval document belongs to, as its approver's detail shows it
        table.put("getDetailView", table.get("action_contract_detailView"));
        table.put("attentionDocument", (s, r, u) -> attention(u, r, true));
        table.put("unAttentionDocument", (s, r, u) -> attention(u, r, false));
        table.put("getDocumentDynamic", (s, r, u) -> page(opinionsOf(u, r.param("approvalId")), r));
        table.put("publishDocumentDynamic", (s, r, u) -> publish(s, r, u));
        table.put("commentDocumentDynamic", OfficeActions::commentOpinion);
        // before an application's attachments are uploaded (QiniuCloudApiWrapper): they must fit in the tenant's
        // storage, when its record has its service (currentStorage in MB of storage in GB)
        table.put("action_check_file_upload", (s, r, u) -> {
            JsonObject service = u.tenant.record.getAsJsonObject("service");
            double megabytes = 0;
            for (String size : firstNonEmpty(r.param("fileSizes[]"), "0").split(",")) {
                megabytes += Long.parseLong(size) / 1048576.0;
            }
            if (service != null && service.get("currentStorage").getAsDouble() + megabytes > service.get("storage").getAsDouble() * 1024) {
                throw new Actions.Failure(Actions.ERROR, "存储空间不足");
            }
            return null;
        });
        // custom flow paths: the roles a step may name, a new path of the form's flows
        table.put("action_approval_list_role", (s, r, u) -> Store.array(u.tenant.list("approvalRoles")));
        table.put("action_approval_new_flowpath", OfficeActions::newFlowPath);
        // the provinces, cities and areas of a form's city field (CommApiService, asked by the approval form)
        table.put("getInternalTerritories", (s, r, u) -> {
            JsonObject o = new JsonObject();
            o.add("territories", Store.array(u.tenant.list("territories")));
            return o;
        });
        // tasks (HttpRequestProxy actions)
        Actions.Action recordTags = table.get("action_get_all_tags"); // the tags of the other modules (customers, ...)
        table.put("action_get_all_tags", (s, r, u) -> "Scheduled".equals(r.param("module"))
                ? Store.array(u.tenant.list("taskTags")) : recordTags.run(s, r, u));
        table.put("action_task_get_list", OfficeActions::taskList);
        table.put("action_task_save", (s, r, u) -> saveTask(s, r, u, null));
        table.put("action_task_update", (s, r, u) -> saveTask(s, r, u, task(u, r.param("id"))));
        table.put("action_get_task_detail", (s, r, u) -> taskDetail(u, task(u, r.param("id"))));
        table.put("action_task_change_status", (s, r, u) -> {
            JsonObject t = task(u, r.param("id"));
            int progress = Integer.parseInt(r.param("progress"));
            taskLog(s, u, t, progress == 2 ? "finished" : t.get("progress").getAsInt() == 2 ? "reopen" : "progress",
                    progress == 2 ? t.get("title").getAsString() : String.valueOf(progress), "任务");
            t.addProperty("progress", progress);
            t.addProperty("updatedDate", now());
            return taskResult(t);
        });
        table.put("action_task_delete", (s, r, u) -> {
            JsonObject t = task(u, r.param("id"));
            u.tenant.list("tasks").remove(t);
            return t.get("id").getAsLong();
        });
        table.put("action_get_task_attachment", (s, r, u) -> task(u, r.param("id")).get("attList"));
        table.put("action_task_get_parents", (s, r, u) -> {
            // the tasks it may move under: the user's other tasks, by title when one is given
            JsonArray parents = new JsonArray();
            for (JsonObject t : u.tenant.list("tasks")) {
                String title = r.param("title");
                if (!t.get("id").getAsString().equals(r.param("id"))
                        && (title == null || title.isEmpty() || t.get("title").getAsString().contains(title))) {
                    parents.add(t);
                }
            }
            JsonObject o = new JsonObject();
            o.add("parentTasks", parents);
            return o;
        });
        table.put("action_task_get_subtask", (s, r, u) -> {
            List<JsonObject> children = new ArrayList<>();
            for (JsonObject t : u.tenant.list("tasks")) {
                if (matches(t, "parentid", r.param("id"))) {
                    children.add(t);
                }
            }
            JsonObject p = page(children, r);
            p.add("taskList", p.get("items"));
            return p;
        });
        table.put("action_task_get_comment", (s, r, u) -> {
            JsonArray comments = new JsonArray();
            for (JsonObject c : u.tenant.list("taskComments")) {
                if (c.get("taskId").getAsString().equals(r.param("id"))) {
                    comments.add(c);
                }
            }
            JsonObject o = new JsonObject();
            o.add("comments", comments);
            o.add("userInfo", Store.array(u.tenant.list("users")));
            return o;
        });
        table.put("action_task_add_comment", (s, r, u) -> {
            if (firstNonEmpty(r.param("content")) == null) {
                throw new Actions.Failure(Actions.ERROR, "内容不能为空！");
            }
            JsonObject t = "action_add_issues".equals(r.action) ? calendar(u, r.param("id")) : task(u, r.param("id"));
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(s.store.nextId()));
            c.add("taskId", t.get("id"));
            c.addProperty("createBy", u.userId());
            c.addProperty("createDate", now());
            JsonObject content = new JsonObject();
            content.addProperty("content", r.param("content"));
            c.add("content", content);
            u.tenant.list("taskComments").add(c);
            return c;
        });
        table.put("action_query_log", (s, r, u) -> {
            // the log of the task or schedule (calendarId is its id), newest first
            JsonArray logs = new JsonArray();
            for (JsonObject l : u.tenant.list("taskLogs")) {
                if (l.get("taskId").getAsString().equals(r.param("calendarId"))) {
                    logs.add(l);
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = logs.size() - 1; i >= 0; i--) {
                newestFirst.add(logs.get(i));
            }
            return newestFirst;
        });
        table.put("action_task_delete_comment", (s, r, u) -> {
            u.tenant.list("taskComments").removeIf(c -> c.get("id").getAsString().equals(r.param("commentId")));
            return "1";
        });
        // a schedule's discussion (its issues): kept as a task's comments are, under the schedule's id
        table.put("action_query_issues", table.get("action_task_get_comment"));
        table.put("action_add_issues", table.get("action_task_add_comment"));
        table.put("action_delete_issues", table.get("action_task_delete_comment"));
        // calendar: every request carries its Prarams as JSON in "data"
        table.put("action_calendarNew_listView", OfficeActions::calendarList);
        table.put("action_calendarNew_save", (s, r, u) -> saveCalendar(s, u, prarams(r), null));
        table.put("action_calendarNew_update", (s, r, u) -> {
            JsonObject data = prarams(r).getAsJsonObject("data");
            return saveCalendar(s, u, prarams(r), calendar(u, data.get("id").getAsString()));
        });
        table.put("action_calendarNew_queryDetail", (s, r, u) -> calendar(u, prarams(r).getAsJsonObject("data").get("id").getAsString()));
        table.put("action_calendarNew_delete", (s, r, u) -> {
            u.tenant.list("calendars").remove(calendar(u, prarams(r).getAsJsonObject("data").get("id").getAsString()));
            return "1";
        });
        table.put("action_query_permission", (s, r, u) -> {
            JsonObject data = prarams(r).getAsJsonObject("data");
            JsonObject o = new JsonObject();
            o.addProperty("permission", data.has("other_user_id") ? "view" : "view|edit|delete");
            return o;
        });
        // the old calendar: its Prarams action picks the day counts (listByMobile) or the day's schedules (listView)
        table.put("action_calendar_executedto", (s, r, u) -> {
            JsonObject p = prarams(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : u.tenant.list("calendars")) {
                if (passes(c, p.getAsJsonArray("filters"))) {
                    rows.add(c);
                }
            }
            rows.sort(java.util.Comparator.comparingLong(c -> c.get("startTime").getAsLong()));
            if (!"listByMobile".equals(p.get("action").getAsString())) {
                return Store.array(rows);
            }
            Map<Long, Integer> perDay = new java.util.TreeMap<>();
            for (JsonObject c : rows) {
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.setTimeInMillis(c.get("startTime").getAsLong());
                day.set(java.util.Calendar.HOUR_OF_DAY, 0);
                day.set(java.util.Calendar.MINUTE, 0);
                day.set(java.util.Calendar.SECOND, 0);
                day.set(java.util.Calendar.MILLISECOND, 0);
                perDay.merge(day.getTimeInMillis(), 1, Integer::sum);
            }
            JsonArray counts = new JsonArray();
            perDay.forEach((day, n) -> {
                JsonObject one = new JsonObject();
                one.addProperty("startTimeFm", day);
                one.addProperty("countFm", n);
                counts.add(one);
            });
            return counts;
        });
        table.put("action_calendar_type", (s, r, u) -> Store.array(u.tenant.list("calendarTypes")));
        table.put("action_userSetting_add", (s, r, u) -> {
            // one display setting of the user's calendar (key, value 0 shown / 1 hidden, code, description, sort)
            JsonObject setting = u.tenant.find("calendarSettings", "userId", String.valueOf(u.userId()));
            if (setting == null) {
                setting = new JsonObject();
                setting.addProperty("userId", u.userId());
                setting.add("settings", new JsonArray());
                u.tenant.list("calendarSettings").add(setting);
            }
            JsonArray settings = setting.getAsJsonArray("settings");
            for (int i = settings.size() - 1; i >= 0; i--) {
                if (r.param("key").equals(settings.get(i).getAsJsonObject().get("key").getAsString())) {
                    settings.remove(i);
                }
            }
            JsonObject one = new JsonObject();
            one.addProperty("id", r.param("id") == null ? s.store.nextId() : Long.parseLong(r.param("id")));
            one.addProperty("userId", u.userId());
            for (String f : new String[]{"key", "code", "description"}) {
                one.addProperty(f, r.param(f));
            }
            one.addProperty("value", Integer.parseInt(r.param("value")));
            one.addProperty("sort", Integer.parseInt(firstNonEmpty(r.param("sort"), "0")));
            settings.add(one);
            return new JsonArray();
        });
        // work reports
        table.put("action_work_report_findWorkReport", OfficeActions::reportList);
        table.put("action_work_report_addWorkReport", OfficeActions::saveReport);
        table.put("action_work_report_detail", (s, r, u) -> {
            // the report with its posts (replies and reviews in the report's group), newest first
            JsonObject w = report(u, r.param("id")).deepCopy();
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject d : u.tenant.list("dynamics")) {
                if (d.has("groupId") && d.get("groupId").getAsString().equals(w.get("id").getAsString())) {
                    posts.add(d);
                }
            }
            w.add("dynamicResult", page(posts, r));
            return w;
        });
        table.put("action_work_report_deleteReports", (s, r, u) -> {
            for (JsonElement id : ids(r.param("ids"))) {
                u.tenant.list("workReports").remove(report(u, id.getAsString()));
            }
            return 1;
        });
        table.put("action_work_report_read", (s, r, u) -> {
            // a reviewer reads the report: his review is done (the report is once all are); his words go in its group
            JsonObject w = report(u, r.param("id"));
            boolean reviewer = false;
            boolean all = true;
            for (JsonElement e : w.getAsJsonArray("checkInfo")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("checkerId").getAsLong() == u.userId()) {
                    c.addProperty("status", 1);
                    reviewer = true;
                }
                all &= c.get("status").getAsInt() == 1;
            }
            if (!reviewer) {
                throw new Actions.Failure(Actions.ERROR, "您不是该报告的点评人");
            }
            w.addProperty("status", all ? 1 : 0);
            if (firstNonEmpty(r.param("content")) == null) {
                JsonObject o = new JsonObject();
                o.add("id", w.get("id"));
                return o;
            }
            r.params.put("groupId", w.get("id").getAsString());
            r.params.put("groupTypeId", "6");
            return FeedActions.post(s, r, u);
        });
        table.put("action_work_report_work_report_tips", OfficeActions::reportTips);
        // attendance
        table.put("action_attend_todayAttendStatus", (s, r, u) -> today(u));
        table.put("action_attend_addAttendance", OfficeActions::sign);
        table.put("action_attend_getAttendList", (s, r, u) -> {
            List<JsonObject> mine = new ArrayList<>();
            String user = firstNonEmpty(r.param("userId"), String.valueOf(u.userId()));
            for (JsonObject a : u.tenant.list("attendances")) {
                if (a.get("userId").getAsString().equals(user)) {
                    mine.add(a);
                }
            }
            return page(mine, r);
        });
        table.put("action_attendance_signinSetting_list", (s, r, u) -> Store.array(u.tenant.list("attendanceSettings")));
        table.put("action_attendance_signinSetting_save", (s, r, u) -> {
            // a sign-in place: its address, name and centre; a check within its radius is made there
            if (firstNonEmpty(r.param("site")) == null) {
                throw new Actions.Failure(Actions.ERROR, "请选择考勤地址");
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", s.store.nextId());
            a.addProperty("site", r.param("site"));
            a.addProperty("localAddr", firstNonEmpty(r.param("localAddr"), ""));
            a.addProperty("latitude", Double.parseDouble(r.param("latitude")));
            a.addProperty("longitude", Double.parseDouble(r.param("longitude")));
            a.addProperty("radius", 300);
            u.tenant.list("attendanceSettings").add(a);
            return 1;
        });
        table.put("action_attendance_signinSetting_delete", (s, r, u) -> {
            u.tenant.list("attendanceSettings").removeIf(o -> o.get("id").getAsString().equals(r.param("id")));
            return 1;
        });
        table.put("action_task_delete_list", (s, r, u) -> {
            long n = 0;
            for (JsonElement id : ids(r.param("ids[]"))) {
                n += u.tenant.list("tasks").remove(task(u, id.getAsString())) ? 1 : 0;
            }
            return n;
        });
    }

    // ---- approval ----

    private static JsonArray templates(Store.Session u) {
        JsonArray out = new JsonArray();
        for (JsonObject t : u.tenant.list("approvalTemplates")) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "name", "icon", "isForceFlow"}) {
                o.add(f, t.get(f));
            }
            out.add(o);
        }
        return out;
    }

    private static JsonObject template(Store.Session u, String id) {
        JsonObject t = u.tenant.find("approvalTemplates", "id", id);
        if (t == null) {
            throw new Actions.Failure(Actions.ERROR, "表单不存在");
        }
        return t;
    }

    static JsonObject flow(Store.Session u, String id) {
        for (JsonObject t : u.tenant.list("approvalTemplates")) {
            for (JsonElement f : t.getAsJsonArray("flows")) {
                if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return f.getAsJsonObject();
                }
            }
        }
        throw new Actions.Failure(Actions.ERROR, "请选择一个流程");
    }

    private static JsonObject document(Store.Session u, String id) {
        JsonObject d = u.tenant.find("approvalDocuments", "id", id);
        if (d == null) {
            throw new Actions.Failure(Actions.ERROR, "审批不存在或已被删除");
        }
        return d;
    }

    /**
     * The classify param (MyDocumentClassifyEnum's name) picks the documents of a tab by their state: waiting
     * (approving or to modify), handled by an agent, finished, vetoed; to approve or approved by me; to handle,
     * handling or handled by me.
     */
    private static boolean inClassify(JsonObject d, String classify, Store.Session u) {
        int state = d.get("state").getAsInt();
        if (classify == null) {
            return true;
        }
        switch (classify) {
            case "APPLY_WAIT": return state == APPROVING || state == MODIFY;
            case "APPLY_AGENT": return state == HANDLING;
            case "APPLY_FINISH": return state == PASS || state == FINISH;
            case "APPLY_VETO": return state == VETO;
            case "NOT_APPROVE": return state == APPROVING && isUser(d, "approverId", u);
            case "APPROVED": return !(state == APPROVING && isUser(d, "approverId", u));
            case "NOT_HANDLE": return state == PASS;
            case "HANDLING": return state == HANDLING;
            case "FINISH": return state == FINISH;
            default: return true;
        }
    }

    private static JsonObject documents(Store.Session u, CrmServer.Request r, Predicate<JsonObject> mine) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : u.tenant.list("approvalDocuments")) {
            if (mine.test(d) && inClassify(d, r.param("classify"), u)) {
                JsonObject row = d.deepCopy();
                row.addProperty("isRead", has(d, "readBy", u.userId()));
                row.add("approvers", approversOf(u, d));
                rows.add(row);
            }
        }
        return page(rows, r);
    }

    private static JsonObject unread(Store.Session u) {
        int apply = 0, approve = 0, handle = 0, cc = 0;
        long me = u.userId();
        for (JsonObject d : u.tenant.list("approvalDocuments")) {
            if (has(d, "readBy", me)) {
                continue;
            }
            apply += isUser(d, "creatorId", u) ? 1 : 0;
            approve += d.get("state").getAsInt() == APPROVING && isUser(d, "approverId", u) ? 1 : 0;
            handle += isUser(d, "agentId", u) ? 1 : 0;
            cc += has(d, "ccIds", me) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("applyCount", apply);
        o.addProperty("approveCount", approve);
        o.addProperty("handleCount", handle);
        o.addProperty("ccCount", cc);
        return o;
    }

    /** A new document of the flow (transId): the form's fields filled from the request, the flow's first approver. */
    private static Object submit(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject flow = flow(u, r.param("transId"));
        JsonObject tpl = null;
        for (JsonObject t : u.tenant.list("approvalTemplates")) {
            tpl = t.getAsJsonArray("flows").contains(flow) ? t : tpl;
        }
        JsonObject d = new JsonObject();
        long id = s.store.nextId();
        d.addProperty("id", id);
        d.addProperty("code", id);
        d.add("name", tpl.get("name"));
        d.add("icon", tpl.get("icon"));
        d.add("displayName", u.user.get("displayName"));
        d.addProperty("creatorId", u.userId());
        d.add("templateId", tpl.get("id"));
        d.addProperty("createOn", now());
        d.add("attentionBy", new JsonArray());
        d.add("actedBy", new JsonArray());
        fill(u, d, tpl.getAsJsonArray("formItems"), r);
        d.addProperty("isConfirm", Boolean.parseBoolean(r.param("isConfirm")));
        route(u, d, flow, firstNonEmpty(r.param("formObjStr"), r.param("cc")));
        u.tenant.list("approvalDocuments").add(d);
        return id;
    }

    /** The document goes (again) by the flow: its approvers from the first step, its agent, the cc given. */
    static void route(Store.Session u, JsonObject d, JsonObject flow, String cc) {
        d.add("templateFlowId", flow.get("id"));
        JsonArray approvers = new JsonArray();
        for (JsonElement step : flow.getAsJsonArray("aprvTemplateFlowItems")) {
            approvers.add(step.getAsJsonObject().get("userId"));
        }
        d.add("approverIds", approvers);
        d.add("agentId", flow.has("agenter") ? flow.getAsJsonObject("agenter").get("userId") : null);
        d.add("ccIds", ids(cc));
        d.add("approved", new JsonArray());
        setState(d, APPROVING, approvers.size() > 0 ? approvers.get(0) : null, u);
    }

    private static Object modify(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject d = document(u, r.param("approvalId"));
        fill(u, d, d.getAsJsonArray("aprvDocumentItems"), r);
        d.addProperty("isConfirm", Boolean.parseBoolean(r.param("isConfirm")));
        if (r.param("flowId") != null) {
            route(u, d, flow(u, r.param("flowId")), r.param("cc"));
        } else if (d.get("state").getAsInt() == MODIFY || d.get("state").getAsInt() == VETO) {
            d.add("approved", new JsonArray());
            JsonArray approvers = d.getAsJsonArray("approverIds");
            setState(d, APPROVING, approvers.size() > 0 ? approvers.get(0) : null, u);
        } else {
            d.addProperty("modifyOn", now());
        }
        return d.get("id").getAsLong();
    }

    /** The lists whose record a linked field (customer, contact, contract, opportunity, lead) names, and its name field. */
    private static final String[][] LINKED = {{"customers", "name"}, {"contacts", "name"}, {"contracts", "subject"},
            {"opportunities", "name"}, {"leads", "name"}};

    /**
     * The form items with the values the request gives under their field names (a linked record's field shows
     * the record's name); the file list as sent.
     */
    private static void fill(Store.Session u, JsonObject d, JsonArray items, CrmServer.Request r) {
        JsonArray filled = new JsonArray();
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String value = r.param(item.get("fieldName").getAsString());
                if (value != null) {
                    item.addProperty("defaultValue", value);
                    int type = item.get("fieldType").getAsInt();
                    JsonObject linked = type >= 17 && type <= 21 ? u.tenant.find(LINKED[type - 17][0], "id", value) : null;
                    item.add("showValue", linked == null ? new com.google.gson.JsonPrimitive(value) : linked.get(LINKED[type - 17][1]));
                }
                filled.add(item);
            }
        }
        d.add("aprvDocumentItems", filled);
        String files = r.param("fileList");
        if (files != null && !files.isEmpty()) {
            JsonElement list = JsonParser.parseString(files);
            d.add("attachmentFiles", list.isJsonArray() ? list : new JsonArray());
        } else if (!d.has("attachmentFiles")) {
            d.add("attachmentFiles", new JsonArray());
        }
    }

    /** A new state (and current approver): everyone but the one who acted sees the document as unread. */
    private static void setState(JsonObject d, int state, JsonElement approverId, Store.Session u) {
        d.addProperty("state", state);
        d.addProperty("stateDes", STATE_DES[state]);
        d.add("approverId", approverId);
        d.addProperty("modifyOn", now());
        JsonArray readBy = new JsonArray();
        readBy.add(u.userId());
        d.add("readBy", readBy);
    }

    /** The document as the user sees it: the operations open to him, followed or not, the flow's nodes. */
    private static JsonObject detail(Store.Session u, JsonObject d) {
        if (!has(d, "readBy", u.userId())) {
            d.getAsJsonArray("readBy").add(u.userId());
        }
        JsonObject o = d.deepCopy();
        int state = d.get("state").getAsInt();
        JsonArray ops = new JsonArray();
        if (state == APPROVING && isUser(d, "approverId", u)) {
            for (String op : new String[]{"TURN", "BACK", "PASS", "VETO"}) {
                ops.add(op);
            }
        } else if ((state == MODIFY || state == VETO) && isUser(d, "creatorId", u)) {
            ops.add("MODIFY");
        } else if (state == PASS && isUser(d, "agentId", u)) {
            ops.add("HANDLING");
        } else if (state == HANDLING && d.has("handled") && isUser(d, "creatorId", u)) {
            ops.add("CONFIRM");
        } else if (state == HANDLING && !d.has("handled") && isUser(d, "agentId", u)) {
            ops.add("HANDLED");
        }
        o.add("operateStatus", ops);
        o.addProperty("isAttention", has(d, "attentionBy", u.userId()) ? 1 : 0);
        JsonArray nodes = new JsonArray();
        for (JsonElement id : d.getAsJsonArray("approverIds")) {
            boolean done = has(d, "approved", id.getAsLong());
            boolean current = id.equals(d.get("approverId")) && state == APPROVING;
            JsonObject item = new JsonObject();
            item.add("approver", person(u, id));
            item.addProperty("state", done ? 2 : current ? 1 : 0);
            item.addProperty("stateDesc", done ? "已通过" : current ? "审批中" : "待审批");
            item.addProperty("parentState", item.get("state").getAsInt());
            item.addProperty("colorRgb", done ? "#4CAF50" : current ? "#FF9800" : "#9E9E9E");
            item.addProperty("parentColorRgb", item.get("colorRgb").getAsString());
            item.addProperty("approveStandard", 1);
            item.add("modifyOn", done ? d.get("modifyOn") : null);
            JsonArray node = new JsonArray();
            node.add(item);
            nodes.add(node);
        }
        o.add("aprvFlowNodeItems", nodes);
        if (d.has("agentId") && !d.get("agentId").isJsonNull()) {
            int step = state == FINISH ? 2 : state == HANDLING ? 1 : 0;
            o.add("agenterName", person(u, d.get("agentId")).get("displayName"));
            o.addProperty("agenterStateDesc", new String[]{"待经办", "经办中", "已完成"}[step]);
            o.addProperty("agenterColorRgb", new String[]{"#9E9E9E", "#FF9800", "#4CAF50"}[step]);
        }
        JsonArray ccs = new JsonArray();
        for (JsonElement id : d.getAsJsonArray("ccIds")) {
            ccs.add(person(u, id));
        }
        o.add("aprvCcs", ccs);
        return o;
    }

    private static JsonObject operate(CrmServer s, Store.Session u, CrmServer.Request r, String op) {
        JsonObject d = document(u, r.param("handleId"));
        int state = d.get("state").getAsInt();
        boolean approver = state == APPROVING && isUser(d, "approverId", u);
        boolean agent = isUser(d, "agentId", u);
        String message;
        switch (op) {
            case "PASS":
            case "BACK":
            case "VETO":
            case "TURN":
                if (!approver) {
                    throw new Actions.Failure(Actions.ERROR, "您不是当前审批人");
                }
                if (!has(d, "actedBy", u.userId())) {
                    if (!d.has("actedBy")) {
                        d.add("actedBy", new JsonArray());
                    }
                    d.getAsJsonArray("actedBy").add(u.userId());
                }
                if ("TURN".equals(op)) {
                    JsonArray ids = d.getAsJsonArray("approverIds");
                    ids.set(indexOf(ids, d.get("approverId")), JsonParser.parseString(r.param("targetId")));
                    setState(d, APPROVING, JsonParser.parseString(r.param("targetId")), u);
                    message = "转交成功";
                } else if ("PASS".equals(op)) {
                    d.getAsJsonArray("approved").add(u.userId());
                    JsonArray ids = d.getAsJsonArray("approverIds");
                    int next = indexOf(ids, d.get("approverId")) + 1;
                    if (next < ids.size()) {
                        setState(d, APPROVING, ids.get(next), u);
                    } else {
                        setState(d, PASS, null, u);
                        decided(s, u, d, true);
                    }
                    message = "审批成功";
                } else if ("BACK".equals(op)) {
                    // back a step: to the approver before, or to the applicant from the first step
                    JsonArray ids = d.getAsJsonArray("approverIds");
                    int before = indexOf(ids, d.get("approverId")) - 1;
                    if (before >= 0) {
                        JsonArray approved = d.getAsJsonArray("approved");
                        approved.remove(ids.get(before));
                        setState(d, APPROVING, ids.get(before), u);
                    } else {
                        setState(d, MODIFY, null, u);
                    }
                    message = "退回成功";
                } else {
                    setState(d, VETO, null, u);
                    decided(s, u, d, false);
                    message = "已否决";
                }
                break;
            case "CONFIRM":
                // the applicant who asked for it (isConfirm) confirms the agent's handling, which finishes it
                if (state != HANDLING || !d.has("handled") || !isUser(d, "creatorId", u)) {
                    throw new Actions.Failure(Actions.ERROR, "您不是当前确认人");
                }
                setState(d, FINISH, null, u);
                message = "操作成功";
                break;
            default:
                if (!agent || (op.equals("HANDLING") ? state != PASS : state != HANDLING && state != PASS)) {
                    throw new Actions.Failure(Actions.ERROR, "您不是当前经办人");
                }
                // handled: it waits for the applicant's confirmation when he asked for one
                boolean confirm = "HANDLED".equals(op) && d.has("isConfirm") && d.get("isConfirm").getAsBoolean();
                if (confirm) {
                    d.addProperty("handled", true);
                }
                setState(d, "HANDLING".equals(op) || confirm ? HANDLING : FINISH, null, u);
                message = "操作成功";
        }
        String text = firstNonEmpty(r.param("description"), r.param("reason"));
        if (text != null) {
            addOpinion(u, d, text, r.param("fileList"));
        }
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        return m;
    }

    /**
     * A final pass or veto reaches the record the document belongs to: a contract leaves the approving state of its
     * operation (checkstatus 2 new, 3 abolish, 4 terminate, 6 change) for the state the decision gives it, with the
     * change it waited with applied when passed; a market activity follows its dates again when passed and is rejected
     * (4010) when vetoed.
     */
    private static void decided(CrmServer s, Store.Session u, JsonObject d, boolean pass) {
        JsonObject c = d.has("contractId") ? u.tenant.find("contracts", "id", d.get("contractId").getAsString()) : null;
        JsonObject act = d.has("marketActId") ? u.tenant.find("marketActivities", "id", d.get("marketActId").getAsString()) : null;
        synchronized (u.tenant) {
            if (c != null) {
                int approving = c.get("checkstatus").getAsInt();
                SalesActions.changed(s, u, c, pass && approving == 6);
                c.addProperty("checkstatus", !pass ? (approving == 2 ? 9 : 5) : approving == 3 ? 7 : approving == 4 ? 8 : 5);
            }
            if (act != null && pass) {
                act.remove("state");
            } else if (act != null) {
                act.addProperty("state", 4010);
            }
        }
    }

    /**
     * The flow state of a document: its flow's name (the form's when it went by none), the applicant's submission,
     * then each approver (同意 once he passed, 否决 when he vetoed it, else waiting), and its agent.
     */
    private static JsonObject flowState(Store.Session u, JsonObject d) {
        JsonObject o = new JsonObject();
        JsonElement flowId = d.get("templateFlowId");
        o.add("processName", flowId == null || flowId.isJsonNull() ? d.get("name") : flow(u, flowId.getAsString()).get("name"));
        int state = d.get("state").getAsInt();
        JsonArray items = new JsonArray();
        items.add(flowNode(u, d.get("creatorId"), 1, d.get("createOn")));
        for (JsonElement id : d.getAsJsonArray("approverIds")) {
            boolean done = has(d, "approved", id.getAsLong());
            int type = done ? 2 : state == VETO && has(d, "actedBy", id.getAsLong()) ? 4 : 0;
            items.add(flowNode(u, id, type, type > 0 ? d.get("modifyOn") : null));
        }
        o.add("items", items);
        if (d.has("agentId") && !d.get("agentId").isJsonNull()) {
            o.add("exectorNode", flowNode(u, d.get("agentId"), state == FINISH ? 6 : 0, state == FINISH ? d.get("modifyOn") : null));
        }
        return o;
    }

    private static JsonObject flowNode(Store.Session u, JsonElement userId, int operateType, JsonElement time) {
        JsonObject n = new JsonObject();
        n.add("name", person(u, userId).get("displayName"));
        n.addProperty("operateType", operateType);
        n.addProperty("status", operateType > 0 ? 1 : 0);
        n.add("finishTime", time);
        return n;
    }

    private static Object attention(Store.Session u, CrmServer.Request r, boolean follow) {
        JsonArray by = document(u, r.param("approvalId")).getAsJsonArray("attentionBy");
        int i = indexOf(by, JsonParser.parseString(String.valueOf(u.userId())));
        if (follow && i < 0) {
            by.add(u.userId());
        } else if (!follow && i >= 0) {
            by.remove(i);
        }
        return 1;
    }

    private static List<JsonObject> opinionsOf(Store.Session u, String documentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : u.tenant.list("approvalOpinions")) {
            if (o.get("orderId").getAsString().equals(documentId)) {
                out.add(o);
            }
        }
        return out;
    }

    private static Object publish(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject d = document(u, r.param("approvalId"));
        String text = r.param("atMaster");
        if (text == null || text.trim().isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "内容不能为空！");
        }
        addOpinion(u, d, text, r.param("fileList"));
        return "1";
    }

    /** A reply to an opinion (its dynamicId), kept in its comment list. */
    private static Object commentOpinion(CrmServer s, CrmServer.Request r, Store.Session u) {
        String text = r.param("atMaster");
        if (text == null || text.trim().isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "内容不能为空！");
        }
        JsonObject opinion = u.tenant.find("approvalOpinions", "id", r.param("dynamicId"));
        if (opinion == null) {
            throw new Actions.Failure(Actions.ERROR, "意见不存在或已被删除");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(s.store.nextId()));
        c.add("opinionId", opinion.get("id"));
        c.addProperty("createBy", u.userId());
        c.addProperty("createDate", now());
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        c.add("content", content);
        opinion.getAsJsonArray("commentList").add(c);
        return "1";
    }

    /**
     * A new flow path of the form: its steps from processUserIds ("R_" a role, whose holder approves, or "U_" a
     * user), its executor as the agent.
     */
    private static Object newFlowPath(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject tpl = template(u, r.param("formId"));
        JsonArray steps = new JsonArray();
        for (String step : firstNonEmpty(r.param("processUserIds"), "").split(",")) {
            JsonObject role = step.startsWith("R_") ? u.tenant.find("approvalRoles", "id", step.substring(2)) : null;
            JsonElement userId = role != null ? role.get("userId")
                    : step.startsWith("U_") ? JsonParser.parseString(step.substring(2)) : null;
            if (userId == null) {
                throw new Actions.Failure(Actions.ERROR, "审批人为空");
            }
            JsonObject item = person(u, userId);
            JsonArray approvers = new JsonArray();
            approvers.add(person(u, userId));
            item.add("approvers", approvers);
            steps.add(item);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", s.store.nextId());
        f.addProperty("name", r.param("name"));
        f.addProperty("isRemoveCc", 0);
        f.add("aprvTemplateFlowItems", steps);
        if (r.param("excutorId") != null) {
            f.add("agenter", person(u, JsonParser.parseString(r.param("excutorId"))));
        }
        tpl.getAsJsonArray("flows").add(f);
        JsonObject path = new JsonObject();
        path.add("name", f.get("name"));
        path.add("executorId", f.has("agenter") ? f.getAsJsonObject("agenter").get("userId") : null);
        return path;
    }

    private static void addOpinion(Store.Session u, JsonObject d, String text, String fileList) {
        List<JsonObject> list = u.tenant.list("approvalOpinions");
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(System.nanoTime()));
        o.add("orderId", d.get("id"));
        o.addProperty("createDate", now());
        o.add("createUser", person(u, new com.google.gson.JsonPrimitive(u.userId())));
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        if (fileList != null && !fileList.isEmpty() && JsonParser.parseString(fileList).isJsonArray()) {
            content.add("fileList", JsonParser.parseString(fileList));
        }
        o.add("content", content);
        o.add("commentList", new JsonArray());
        list.add(o);
    }

    private static JsonArray approversOf(Store.Session u, JsonObject d) {
        JsonArray out = new JsonArray();
        if (d.has("approverId") && !d.get("approverId").isJsonNull()) {
            out.add(person(u, d.get("approverId")));
        }
        return out;
    }

    /** A user as the approval beans read him: userId, displayName, depName. */
    private static JsonObject person(Store.Session u, JsonElement userId) {
        JsonObject p = new JsonObject();
        p.add("userId", userId);
        JsonObject user = u.tenant.find("users", "userId", userId.getAsString());
        if (user != null) {
            p.add("displayName", user.get("displayName"));
            JsonObject dept = user.has("deptId") ? u.tenant.find("departments", "id", user.get("deptId").getAsString()) : null;
            p.add("depName", dept == null ? null : dept.get("deptName"));
        }
        return p;
    }

    // ---- tasks ----

    private static JsonObject task(Store.Session u, String id) {
        JsonObject t = u.tenant.find("tasks", "id", id);
        if (t == null) {
            throw new Actions.Failure(Actions.ERROR, "任务不存在或已被删除");
        }
        return t;
    }

    /**
     * The tasks of one scope (viewType 0 responsible, 1 assigned by me, 2 taking part, 3 all of mine), progress
     * and priority (comma lists), optionally of one business item or tag; paged by currentPage and limit.
     */
    private static Object taskList(CrmServer s, CrmServer.Request r, Store.Session u) {
        long me = u.userId();
        String view = firstNonEmpty(r.param("viewType"), "3");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : u.tenant.list("tasks")) {
            boolean manager = isUser(t, "managerId", u);
            boolean creator = isUser(t, "createdBy", u);
            boolean participant = has(t, "participants", me);
            boolean in;
            switch (view) {
                case "0": in = manager; break;
                case "1": in = creator && !manager; break;
                case "2": in = participant && !manager; break;
                default: in = manager || creator || participant;
            }
            in &= matches(t, "progress", r.param("progress")) && matches(t, "priority", r.param("priority"));
            in &= matches(t, "itemid", firstNonEmpty(r.param("itemid"), r.param("itemId")));
            if (r.param("tagId") != null && !r.param("tagId").isEmpty()) {
                in &= t.toString().contains("\"id\":" + r.param("tagId"));
            }
            if (in) {
                rows.add(t);
            }
        }
        // by update time when the request asks for it (updatedDate=UP), else by creation time; newest first
        String order = "UP".equals(r.param("updatedDate")) ? "updatedDate" : "createdDate";
        rows.sort(java.util.Comparator.comparing(t -> t.has(order) ? t.get(order).getAsString() : ""));
        JsonObject p = page(rows, r);
        p.add("taskList", p.get("items"));
        return p;
    }

    private static boolean matches(JsonObject o, String field, String values) {
        if (values == null || values.isEmpty()) {
            return true;
        }
        String v = o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
        for (String one : values.split(",")) {
            if (one.trim().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static Object saveTask(CrmServer s, CrmServer.Request r, Store.Session u, JsonObject t) {
        if (firstNonEmpty(r.param("title"), t == null ? null : "x") == null) {
            throw new Actions.Failure(Actions.ERROR, "任务名称不能为空");
        }
        boolean created = t == null;
        if (t == null) {
            t = new JsonObject();
            t.addProperty("id", s.store.nextId());
            t.addProperty("createdBy", u.userId());
            t.add("createrName", u.user.get("displayName"));
            t.addProperty("createdDate", now());
            t.addProperty("progress", 0);
            u.tenant.list("tasks").add(t);
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("userIds[]") || k.equals("tag_list")) {
                continue;
            }
            t.add(k, JsonParser.parseString(quoteUnlessNumber(e.getValue())));
        }
        // the participants (other than the manager) come as userIds[]
        if (r.param("userIds[]") != null) {
            t.add("participants", ids(r.param("userIds[]")));
        }
        if (!t.has("managerId")) {
            t.addProperty("managerId", u.userId());
        }
        t.addProperty("updatedDate", now());
        // an edit sends only the files it adds and the ids (mongodbFileId) of those it removes
        JsonArray files = t.has("attList") ? t.getAsJsonArray("attList") : new JsonArray();
        List<String> removed = List.of(r.params.getOrDefault("mongodbFileIds[]", "").split(","));
        files.asList().removeIf(a -> removed.contains(a.getAsJsonObject().get("mongodbFileId").getAsString()));
        files.addAll(attachments(s, r, t.get("id"), "fileName", "fileSize"));
        t.add("attList", files);
        taskLog(s, u, t, created ? "add" : "update", t.get("title").getAsString(), "任务");
        return taskResult(t);
    }

    /** One line of a task's (or schedule's, type 日程) log, as TaskDynamic reads it: who, when, and the stream's action and value. */
    private static void taskLog(CrmServer s, Store.Session u, JsonObject t, String action, String value, String type) {
        JsonObject l = new JsonObject();
        l.addProperty("id", String.valueOf(s.store.nextId()));
        l.add("taskId", t.get("id"));
        l.addProperty("createBy", u.userId());
        l.addProperty("createDate", now());
        l.addProperty("itemTypeText", type);
        JsonObject stream = new JsonObject();
        stream.addProperty("action", action);
        stream.addProperty("actionValue", value);
        l.add("stream", stream);
        u.tenant.list("taskLogs").add(l);
    }

    private static JsonObject taskResult(JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.add("attList", t.get("attList"));
        return o;
    }

    private static JsonObject taskDetail(Store.Session u, JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("entity", t);
        JsonArray people = new JsonArray();
        if (t.has("participants")) {
            for (JsonElement id : t.getAsJsonArray("participants")) {
                JsonObject user = u.tenant.find("users", "userId", id.getAsString());
                JsonObject e = person(u, id);
                e.add("id", id);
                if (user != null) {
                    e.add("displayName", user.get("displayName"));
                }
                people.add(e);
            }
        }
        o.add("relUserInfo", people);
        o.add("attList", t.get("attList"));
        return o;
    }

    // ---- calendar ----

    private static JsonObject prarams(CrmServer.Request r) {
        String data = r.param("data");
        if (data == null || data.isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "参数错误");
        }
        return JsonParser.parseString(data).getAsJsonObject();
    }

    private static JsonObject calendar(Store.Session u, String id) {
        JsonObject c = u.tenant.find("calendars", "id", id);
        if (c == null) {
            throw new Actions.Failure(Actions.ERROR, "日程不存在或已被删除");
        }
        return c;
    }

    /** The filters ("=", ">=", "<" on a.ownerId, a.startTime, a.endTime, a.itemId) applied to one record. */
    private static boolean passes(JsonObject o, JsonArray filters) {
        if (filters == null) {
            return true;
        }
        for (JsonElement e : filters) {
            JsonObject f = e.getAsJsonObject();
            String field = f.get("field").getAsString().replaceFirst("^a\\.", "");
            String value = f.get("value").getAsString();
            JsonElement have = o.get(field);
            if (have == null || have.isJsonNull()) {
                return false;
            }
            switch (f.get("op").getAsString()) {
                case ">=": if (have.getAsDouble() < Double.parseDouble(value)) return false; break;
                case "<": if (have.getAsDouble() >= Double.parseDouble(value)) return false; break;
                default: if (!have.getAsString().equals(value)) return false;
            }
        }
        return true;
    }

    private static Object calendarList(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject p = prarams(r);
        JsonArray filters = p.getAsJsonArray("filters");
        JsonArray calendars = new JsonArray();
        for (JsonObject c : u.tenant.list("calendars")) {
            if (passes(c, filters)) {
                calendars.add(c);
            }
        }
        // the user's stored display settings, else those the request gives: tasks shown, only unfinished ones
        JsonObject stored = u.tenant.find("calendarSettings", "userId", String.valueOf(u.userId()));
        JsonElement settings = stored == null ? p.get("userSetting") : stored.get("settings");
        boolean showTasks = setting(settings, "showScheduleEvent", 0) == 0;
        boolean onlyUnfinished = setting(settings, "showNotCompletedScheduleEvent", 1) == 0;
        JsonArray tasks = new JsonArray();
        for (JsonObject t : u.tenant.list("tasks")) {
            JsonObject view = t.deepCopy();
            view.add("ownerId", t.get("managerId"));
            view.add("itemId", t.get("itemid"));
            if (showTasks && passes(view, filters) && !(onlyUnfinished && t.get("progress").getAsInt() == 2)) {
                tasks.add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.add("calendarList", calendars);
        o.add("taskList", tasks);
        o.add("aprvList", new JsonArray());
        o.add("userSetting", settings);
        return o;
    }

    /** The value of one calendar display setting (CalendarFilter: key, value), or the default. */
    private static int setting(JsonElement settings, String key, int otherwise) {
        if (settings != null && settings.isJsonArray()) {
            for (JsonElement e : settings.getAsJsonArray()) {
                if (key.equals(e.getAsJsonObject().get("key").getAsString())) {
                    return e.getAsJsonObject().get("value").getAsInt();
                }
            }
        }
        return otherwise;
    }

    private static Object saveCalendar(CrmServer s, Store.Session u, JsonObject p, JsonObject c) {
        JsonObject data = p.getAsJsonObject("data");
        if (data == null || !data.has("title") || data.get("title").getAsString().trim().isEmpty()) {
            throw new Actions.Failure(Actions.ERROR, "请输入内容");
        }
        boolean created = c == null;
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", s.store.nextId());
            c.addProperty("created_date", System.currentTimeMillis());
            c.addProperty("ownerId", u.userId());
            c.add("ownerName", u.user.get("displayName"));
            u.tenant.list("calendars").add(c);
        }
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getKey().equals("id")) {
                continue;
            }
            JsonElement v = e.getValue();
            c.add(e.getKey(), v.isJsonPrimitive() ? JsonParser.parseString(quoteUnlessNumber(v.getAsString())) : v);
        }
        // the participants as the detail reads them: user_id and user_name
        JsonArray people = new JsonArray();
        if (c.has("participant") && c.get("participant").isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray("participant")) {
                JsonObject one = e.getAsJsonObject().deepCopy();
                JsonObject user = u.tenant.find("users", "userId", one.get("user_id").getAsString());
                one.add("user_name", user == null ? null : user.get("displayName"));
                people.add(one);
            }
        }
        c.add("participant", people);
        c.addProperty("valid", true);
        taskLog(s, u, c, created ? "add" : "update", c.get("title").getAsString(), "日程");
        return c;
    }

    // ---- work reports ----

    private static JsonObject report(Store.Session u, String id) {
        JsonObject w = u.tenant.find("workReports", "id", id);
        if (w == null) {
            throw new Actions.Failure(Actions.ERROR, "报告不存在或已被删除");
        }
        return w;
    }

    /**
     * queryFrom 0 the user's own reports, 1 those sent to him for review, 2 those copied to him (none: all three);
     * isdraft 0 drafts (his own), 1 sent; type, reporter and the date range narrow it.
     */
    private static Object reportList(CrmServer s, CrmServer.Request r, Store.Session u) {
        long me = u.userId();
        String from = r.param("queryFrom");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : u.tenant.list("workReports")) {
            boolean own = isUser(w, "reporter", u);
            boolean checker = has(w, "checkers", me);
            boolean cc = has(w, "ccs", me);
            boolean draft = "0".equals(w.get("isdraft").getAsString());
            boolean in = from == null || from.isEmpty() ? own || checker || cc
                    : "0".equals(from) ? own : "1".equals(from) ? checker : cc;
            in &= draft ? own : true;
            in &= r.param("isdraft") == null || r.param("isdraft").isEmpty() || r.param("isdraft").equals(w.get("isdraft").getAsString());
            in &= matches(w, "type", r.param("type")) && matches(w, "reporter", r.param("reporter"));
            if (r.param("startdate") != null && !r.param("startdate").isEmpty()) {
                in &= w.get("startdate").getAsString().compareTo(r.param("startdate")) >= 0;
            }
            if (r.param("enddate") != null && !r.param("enddate").isEmpty()) {
                in &= w.get("enddate").getAsString().compareTo(r.param("enddate")) <= 0;
            }
            if (firstNonEmpty(r.param("content")) != null) {
                in &= (str(w, "content") + str(w, "plan") + str(w, "realize")).contains(r.param("content"));
            }
            if (in) {
                rows.add(w);
            }
        }
        return page(rows, r);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    static final String[] REPORT_TYPES = {"日报", "周报", "月报"};

    /**
     * pageTag 1, the tips: today's daily report not yet sent, the reports waiting for the user's review;
     * 2, the statistics: the reports he has sent per type, the reviews he has done and has still to do.
     */
    private static Object reportTips(CrmServer s, CrmServer.Request r, Store.Session u) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int[] sent = new int[REPORT_TYPES.length];
        int reviewed = 0;
        List<JsonObject> tips = new ArrayList<>();
        boolean todaySent = false;
        for (JsonObject w : u.tenant.list("workReports")) {
            int type = Integer.parseInt(firstNonEmpty(str(w, "type"), "0"));
            if (isUser(w, "reporter", u) && !"0".equals(str(w, "isdraft"))) {
                sent[type]++;
                todaySent |= type == 0 && str(w, "startdate").equals(today);
            }
            for (JsonElement e : w.getAsJsonArray("checkInfo")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("checkerId").getAsLong() != u.userId()) {
                    continue;
                }
                if (c.get("status").getAsInt() == 0) {
                    tips.add(tip("待批阅", str(w, "reportName") + "的" + REPORT_TYPES[type] + "（" + str(w, "startdate") + "）等待您批阅",
                            str(w, "createdDate")));
                } else {
                    reviewed++;
                }
            }
        }
        if ("2".equals(r.param("pageTag"))) {
            int waiting = tips.size();
            tips.clear();
            tips.add(tip("报告统计", "已提交日报" + sent[0] + "篇、周报" + sent[1] + "篇、月报" + sent[2] + "篇", now()));
            tips.add(tip("批阅统计", "已批阅" + reviewed + "篇，待批阅" + waiting + "篇", now()));
        } else if (!todaySent) {
            tips.add(0, tip("日报提醒", "您今天（" + today + "）的日报还未提交", now()));
        }
        java.util.Collections.reverse(tips);
        return page(tips, r);
    }

    private static JsonObject tip(String title, String content, String date) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("content", content);
        t.addProperty("createDateStr", date);
        return t;
    }

    private static Object saveReport(CrmServer s, CrmServer.Request r, Store.Session u) {
        boolean draft = "0".equals(r.param("isdraft"));
        if (!draft && (firstNonEmpty(r.param("content")) == null || firstNonEmpty(r.param("checkerIds")) == null)) {
            throw new Actions.Failure(Actions.ERROR, "请填写工作总结并选择点评人");
        }
        String id = r.param("id");
        JsonObject w = id == null || id.isEmpty() ? null : report(u, id);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("id", s.store.nextId());
            w.addProperty("reporter", u.userId());
            w.add("reportName", u.user.get("displayName"));
            w.addProperty("createdBy", u.userId());
            u.tenant.list("workReports").add(w);
        }
        for (String f : new String[]{"type", "content", "plan", "realize", "startdate", "enddate", "checkerIds", "ccIds", "isdraft"}) {
            if (r.param(f) != null) {
                w.add(f, JsonParser.parseString(quoteUnlessNumber(r.param(f))));
            }
        }
        w.add("checkers", ids(r.param("checkerIds")));
        w.add("ccs", ids(r.param("ccIds")));
        w.addProperty("createdDate", now());
        w.addProperty("status", 0);
        JsonArray checkInfo = new JsonArray();
        for (JsonElement c : w.getAsJsonArray("checkers")) {
            JsonObject info = new JsonObject();
            info.add("checkerId", c);
            info.addProperty("status", 0);
            checkInfo.add(info);
        }
        w.add("checkInfo", checkInfo);
        JsonArray files = attachments(s, r, w.get("id"), "name", "filesize");
        if (files.size() > 0 || !w.has("files")) {
            w.add("files", files);
        }
        return w;
    }

    // ---- attendance ----

    private static JsonObject today(Store.Session u) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonObject a : u.tenant.list("attendances")) {
            if (isUser(a, "userId", u) && a.get("signDate").getAsString().equals(day)) {
                return a;
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("userId", u.userId());
        a.addProperty("signDate", day);
        List<JsonObject> rules = u.tenant.list("attendanceRules");
        if (!rules.isEmpty()) {
            a.add("beginTime", rules.get(0).get("beginTime"));
            a.add("endTime", rules.get(0).get("endTime"));
        }
        a.addProperty("todayStatus", 0);
        return a;
    }

    /** Sign in (type 0) or out (1) today, at the site given; late or early against the rule, in minutes. */
    private static Object sign(CrmServer s, CrmServer.Request r, Store.Session u) {
        JsonObject a = today(u);
        if (!a.has("beginTime") || a.get("beginTime").isJsonNull()) {
            throw new Actions.Failure(Actions.ERROR, "暂未应用考勤规则，请设置考勤规则");
        }
        long now = System.currentTimeMillis();
        String day = a.get("signDate").getAsString();
        boolean in = "0".equals(r.param("type"));
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long begin = f.parse(day + " " + a.get("beginTime").getAsString()).getTime();
            long end = f.parse(day + " " + a.get("endTime").getAsString()).getTime();
            if (!in && "1".equals(r.param("sure")) && now < end) {
                // leaving before the rule's end: the app asks the user to confirm and sends sure=0
                throw new Actions.Failure(707, "未到下班时间");
            }
            String prefix = in ? "signin" : "signout";
            a.addProperty(prefix + "Time", now);
            a.add(prefix + "Site", JsonParser.parseString(quoteUnlessNumber(firstNonEmpty(r.param("site"), ""))));
            a.addProperty(prefix + "Longitude", Double.parseDouble(firstNonEmpty(r.param("longitude"), "0")));
            a.addProperty(prefix + "Dimensionality", Double.parseDouble(firstNonEmpty(r.param("dimensionality"), "0")));
            if (in) {
                a.addProperty("islate", now > begin ? 1 : 0);
                a.addProperty("latetime", String.valueOf(Math.max(0, now - begin) / 60000));
            } else {
                a.addProperty("isleftearly", now < end ? 1 : 0);
                a.addProperty("lefttime", String.valueOf(Math.max(0, end - now) / 60000));
            }
            // the day's status as AttendanceUtil names it: 1 late, 2 left early, 4 both
            boolean late = a.has("islate") && a.get("islate").getAsInt() == 1;
            boolean early = a.has("isleftearly") && a.get("isleftearly").getAsInt() == 1;
            a.addProperty("todayStatus", late && early ? 4 : late ? 1 : early ? 2 : 0);
        } catch (java.text.ParseException e) {
            throw new Actions.Failure(Actions.ERROR, "考勤规则有误");
        }
        if (!u.tenant.list("attendances").contains(a)) {
            a.addProperty("id", s.store.nextId());
            u.tenant.list("attendances").add(a);
        }
        return a;
    }

    // ---- helpers ----

    /**
     * The files of a save as attachments of its record (eventId), the file's name and size under the model's fields:
     * those sent as its parts, and those uploaded before it that it lists (fileKeyList, fileNameList, fileSizeList).
     */
    private static JsonArray attachments(CrmServer s, CrmServer.Request r, JsonElement eventId, String name, String size) {
        List<String[]> kept = new ArrayList<>();
        for (Store.Upload f : r.files.values()) {
            kept.add(new String[]{s.store.keepFile(f), f.name, String.valueOf(f.bytes.length)});
        }
        if (firstNonEmpty(r.param("fileKeyList")) != null) {
            String[] keys = r.param("fileKeyList").split(",");
            String[] names = r.param("fileNameList").split(",");
            String[] sizes = r.param("fileSizeList").split(",");
            for (int i = 0; i < keys.length; i++) {
                kept.add(new String[]{keys[i], names[i], sizes[i]});
            }
        }
        JsonArray files = new JsonArray();
        for (String[] f : kept) {
            JsonObject a = new JsonObject();
            a.addProperty("mongodbFileId", f[0]);
            a.addProperty(name, f[1]);
            a.addProperty(size, Long.parseLong(f[2]));
            a.addProperty("fileExt", f[1].substring(f[1].lastIndexOf('.') + 1));
            a.add("eventId", eventId);
            files.add(a);
        }
        return files;
    }

    /** One page as the app's PageList reads it: items, currentPage (from 1; 0 counts as 1), totalPages, newest first. */
    static JsonObject page(List<JsonObject> list, CrmServer.Request r) {
        int size = Integer.parseInt(firstNonEmpty(r.param("limit"), r.param("size"), "20"));
        int current = Math.max(1, Integer.parseInt(firstNonEmpty(r.param("currentPage"), "1")));
        List<JsonObject> newestFirst = new ArrayList<>(list);
        java.util.Collections.reverse(newestFirst);
        return Actions.pageOf(newestFirst, current, size);
    }

    private static boolean isUser(JsonObject o, String field, Store.Session u) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsLong() == u.userId();
    }

    private static boolean has(JsonObject o, String field, long id) {
        if (!o.has(field) || !o.get(field).isJsonArray()) {
            return false;
        }
        for (JsonElement e : o.getAsJsonArray(field)) {
            if (!e.isJsonNull() && e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(JsonArray a, JsonElement e) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsString().equals(e.getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonArray ids(String csv) {
        JsonArray out = new JsonArray();
        if (csv != null) {
            for (String id : csv.replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(Long.parseLong(id.trim()));
                }
            }
        }
        return out;
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    private static String quoteUnlessNumber(String v) {
        return v.matches("-?\\d{1,18}") ? v : CrmServer.GSON.toJson(v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
