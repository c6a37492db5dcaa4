package com.elvania.crm.storage.dao.task;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.TaskAlarmManager;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO for the tasks cached per user (userId is the user who loaded them, id the server's task id).
 */
public class ScheduleTaskDaoImpl extends DbBaseDaoImpl<ScheduleTask, Long> {

    private final Logger logger = LoggerFactory.getLogger(ScheduleTaskDaoImpl.class);

    public ScheduleTaskDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ScheduleTask.class);
    }

    public List<ScheduleTask> getDataByUserId(Long userId) {
        try {
            return queryBuilder().where().eq("userId", userId).query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    public ScheduleTask getDataByTaskId(Long userId, Long taskId) {
        try {
            return queryBuilder().where().eq("userId", userId).and().eq("id", taskId).queryForFirst();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * The user's tasks related to one business item, newest updatedDate first.
     */
    public List<ScheduleTask> getDataByItemId(Long userId, Long itemid) {
        try {
            return queryBuilder().orderBy("updatedDate", false).where().eq("userId", userId).and()
                    .eq("itemid", itemid).query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Deletes the user's copy of the task and cancels its reminder.
     */
    public boolean deleteDataById(Long userId, Long taskId) {
        try {
            DeleteBuilder<ScheduleTask, Long> builder = deleteBuilder();
            builder.where().eq("userId", userId).and().eq("id", taskId);
            builder.delete();
            TaskAlarmManager.cancelTaskAlarm(taskId);
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }

    public void deleteData(final List<ScheduleTask> taskList) {
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        try {
            callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    for (ScheduleTask task : taskList) {
                        if (task != null) {
                            DeleteBuilder<ScheduleTask, Long> builder = deleteBuilder();
                            builder.where().eq("userId", task.getUserId()).and().eq("id", task.getId());
                            builder.delete();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /**
     * Replaces the stored copies of the given tasks (same user and id) by these.
     */
    public void saveOrUpdate(final List<ScheduleTask> taskList) {
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        deleteData(taskList);
        try {
            callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() {
                    for (ScheduleTask task : taskList) {
                        if (task != null) {
                            saveData(task);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    public void saveOrUpdate(ScheduleTask task) {
        if (task != null) {
            saveOrUpdate(java.util.Collections.singletonList(task));
        }
    }

    /**
     * The tasks of this tenant (dbId) and user in one scope of the task list: type 0 those the user
     * is responsible for, 1 those the user assigned to others, 2 those the user takes part in, 3 (or
     * null) all; filtered by progress and priority (one or two values as given, otherwise all of
     * 0, 1 and 2); "UP" orders by updatedDate, anything else by createdDate, newest first.
     */
    public List<ScheduleTask> getDataByType(Long dbId, Long userId, Integer type, List<Integer> progressList,
            List<Integer> priorityList, String orderBy) {
        try {
            QueryBuilder<ScheduleTask, Long> builder = queryBuilder();
            builder.orderBy("UP".equals(orderBy) ? "updatedDate" : "createdDate", false);
            Where<ScheduleTask, Long> where = builder.where();
            where.eq("dbId", dbId).and().eq("userId", userId);
            int clauses = 1;
            if (type != null && type != 3) {
                switch (type) {
                case 0:
                    where.eq("managerId", userId);
                    break;
                case 1:
                    where.eq("createdBy", userId).and().ne("managerId", userId);
                    break;
                default:
                    where.ne("managerId", userId).and().eq("participator", true);
                    break;
                }
                clauses++;
            }
            inClause(where, "progress", progressList);
            inClause(where, "priority", priorityList);
            where.and(clauses + 2);
            return builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    private void inClause(Where<ScheduleTask, Long> where, String column, List<Integer> values) throws SQLException {
        if (values != null && (values.size() == 1 || values.size() == 2)) {
            where.in(column, values);
        } else {
            where.in(column, 0, 1, 2);
        }
    }
}
