/*
 * Stores and queries ScheduleWorkReport rows through ORMLite builders from DbBaseDaoImpl, with
 * lookups by creator, user, report id, item id and the isFinished string, plus a filtered list
 * built from type, progress and priority. Deleting a single report also cancels its alarm through
 * TaskAlarmManager and then calls deleteLinkedData, which lazily fetches the attachment DAO into
 * attDao. The list form of saveOrUpdate calls deleteData first and then saves inside one
 * callBatchTasks call. Errors are logged and become null, false or no-op results.
 */
package com.elvania.crm.storage.dao.workreport;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.TaskAlarmManager;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleWorkReportDaoImpl extends DbBaseDaoImpl<ScheduleWorkReport, Long> {
	/**
	 * Attachment DAO, null until deleteLinkedData first needs it and cached after that for the
	 * life of this DAO.
	 */
	private WorkReportAttachmentDaoImpl attDao;
    private final Logger logger = LoggerFactory.getLogger(ScheduleWorkReportDaoImpl.class);

	public ScheduleWorkReportDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ScheduleWorkReport.class);
	}

    public List<ScheduleWorkReport> getDataByCreatedId(Long createdBy) {
        List<ScheduleWorkReport> list = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            builder.where().eq("createdBy", createdBy);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }

    public List<ScheduleWorkReport> getDataByUserId(Long userId) {
        List<ScheduleWorkReport> list = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            builder.where().eq("userId", userId);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }

    /**
     * Filters on userId and on isFinished compared as the given string, with the newest endTime
     * first.
     */
    public List<ScheduleWorkReport> getDataByUserId(Long userId, String isDraftString) {
        List<ScheduleWorkReport> list = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            builder.orderBy("endTime", false).where().eq("userId", userId).and().eq("isFinished", isDraftString);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }

    /**
     * Matches the report's own id column, not a task id, and also requires userId to match;
     * returns null when nothing matches or the query fails.
     */
    public ScheduleWorkReport getDataByTaskId(Long userId, Long report_id) {
        ScheduleWorkReport report = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            builder.where().eq("userId", userId).and().eq("id", report_id);
            report = builder.queryForFirst();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return report;
    }

    /**
     * Adds an isFinished string match to the same id and userId lookup, so a report in the other
     * state returns null.
     */
    public ScheduleWorkReport getDataByTaskId(Long userId, Long report_id, String isDraftString) {
        ScheduleWorkReport report = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            builder.where().eq("userId", userId).and().eq("id", report_id).and().eq("isFinished", isDraftString);
            report = builder.queryForFirst();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return report;
    }

    /**
     * Matches the itemid column against task_id for the user, most recently updated first.
     */
    public List<ScheduleWorkReport> getDataByItemId(Long userId, Long task_id) {
    	List<ScheduleWorkReport> list = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            builder.orderBy("updatedDate", false).where().eq("userId", userId).and().eq("itemid", task_id);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }

    /**
     * Removes all of the user's reports whose isFinished equals the given string; true only says
     * that the delete ran without an SQLException.
     */
    public boolean deleteDataByUserId(Long userId, String isDraftString) {
    	try {
            DeleteBuilder<ScheduleWorkReport, Long> builder = deleteBuilder();
            builder.where().eq("userId", userId).and().eq("isFinished", isDraftString);
            builder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    	return false;
    }
    
    /**
     * Deletes by both userId and id, so a report id belonging to another user removes no row; the
     * alarm cancel and the linked-data step still run for report_id in that case, and true is
     * returned.
     */
    public boolean deleteDataById(Long userId, Long report_id) {
    	try {
            DeleteBuilder<ScheduleWorkReport, Long> builder = deleteBuilder();
            builder.where().eq("userId", userId).and().eq("id", report_id);
            builder.delete();
            
            // 删除任务时取消任务提醒
            TaskAlarmManager.cancelTaskAlarm(report_id);
            
            // Runs after the row is deleted; an SQLException inside deleteLinkedData is logged
            // there and does not change the true result.
            deleteLinkedData(report_id);
            
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    	return false;
    }
    
    /**
     * Returns at once for a null or empty list; otherwise it runs a Callable through
     * callBatchTasks and logs any SQLException.
     */
    public void deleteData(final List<ScheduleWorkReport> taskList) {
    	if (taskList == null || taskList.size() == 0) {
    		return;
    	}
    	try {
    		callBatchTasks(new Callable<ScheduleWorkReport>() {
				
				@Override
				public ScheduleWorkReport call() {
					for (int i = 0; i < taskList.size(); i++) {
					}
					return null;
				}
			});
    	} catch (SQLException e) {
    		logger.error("SQLException:" + Utils.getStackTrace(e));
    	}
    	
    }
    
    /**
     * deleteData runs on the whole list first, then each non-null report is passed to saveData
     * inside a single callBatchTasks call, so null entries are skipped without stopping the rest.
     * For a list of three with one null, two saveData calls run.
     */
    public void saveOrUpdate(final List<ScheduleWorkReport> taskList) {
    	if (taskList == null || taskList.size() == 0) {
    		return;
    	}
    	deleteData(taskList);
    	try {
    		callBatchTasks(new Callable<ScheduleWorkReport>() {
    			
    			@Override
    			public ScheduleWorkReport call() {
    				ScheduleWorkReport curReport = null;
    				for (int i = 0; i < taskList.size(); i++) {
    					curReport = taskList.get(i);
    					if (curReport != null) {
    						saveData(curReport);
    					}
    				}
    				return null;
    			}
    		});
    	} catch (SQLException e) {
    		logger.error("SQLException:" + Utils.getStackTrace(e));
    	}
    }
    
    /**
     * A null argument is ignored, and any exception from saveData is logged rather than thrown.
     */
    public void saveOrUpdate(final ScheduleWorkReport curReport) {
    	if (curReport != null) {
    		try {
    			saveData(curReport);
    		} catch (Exception e) {
    			logger.error("SQLException:" + Utils.getStackTrace(e));
    		}
    	}
    }

    /**
     * Builds one where clause of the form userId AND an optional type clause AND a priority clause
     * AND a progress clause, ordered newest first by updatedDate when columnid is UP and by
     * createdDate otherwise. Both lists must be non-null, since their sizes are read directly and
     * only SQLException is caught.
     */
    public List<ScheduleWorkReport> getDataByType(Long createdBy, Integer type, List<Integer> progressList, List<Integer> priorityList,
    		String columnid) {
        List<ScheduleWorkReport> list = null;
        try {
            QueryBuilder<ScheduleWorkReport, Long> builder = queryBuilder();
            if("UP".equals(columnid)){
                builder.orderBy("updatedDate", false);
            }else{
                builder.orderBy("createdDate", false);
            }
            Where<ScheduleWorkReport, Long> where = builder.where();
            // ORMLite's Where keeps each eq or ne on a clause stack, and the or and and calls
            // below combine clauses from that stack, so the order in which the clauses are built
            // here shapes the final expression.
            Where<ScheduleWorkReport, Long> createdby = where.eq("userId", createdBy);
            Where<ScheduleWorkReport, Long> or = null;
            if (type != null) {
                // Type 0 requires managerId to equal the user; type 1 requires createdBy to be the
                // user and managerId to differ; type 2 requires managerId to differ and
                // participator to be true; type 3 adds no clause.
                switch (type) {
                case 0:
                    Where<ScheduleWorkReport, Long> manageId = where.eq("managerId", createdBy);
                    or = manageId;
                    break;
                case 1:
                    Where<ScheduleWorkReport, Long> create = where.eq("createdBy", createdBy);
                    Where<ScheduleWorkReport, Long> manageid = create.and().ne("managerId", createdBy);
                    or = manageid;
                    break;
                case 2:
                    Where<ScheduleWorkReport, Long> manageI = where.ne("managerId", createdBy);
                    Where<ScheduleWorkReport, Long> participator = manageI.and().eq("participator", true);
                    or = participator;
                    break;
                case 3:
                    break;
                }
            }
            Where<ScheduleWorkReport, Long> finish = null;
            // One value is matched exactly and two values are ORed; any other size, empty or
            // longer, falls back to progress 0, 1 or 2. For progressList [1] the clause is
            // progress = 1.
            if (progressList.size() == 1) {
            	Where<ScheduleWorkReport, Long> progress = where.eq("progress", progressList.get(0));
            	finish = progress;
            } else if (progressList.size() == 2){
            	Where<ScheduleWorkReport, Long> progress1 = where.eq("progress", progressList.get(0));
            	Where<ScheduleWorkReport, Long> progress2 = where.eq("progress", progressList.get(1));
            	finish = where.or(progress1, progress2);
            } else {
            	Where<ScheduleWorkReport, Long> progress1 = where.eq("progress", 0);
            	Where<ScheduleWorkReport, Long> progress2 = where.eq("progress", 1);
            	Where<ScheduleWorkReport, Long> progress3 = where.eq("progress", 2);
            	finish = where.or(progress1, progress2, progress3);
            }
            Where<ScheduleWorkReport, Long> priority = null;
            // Priority follows the same rule: [0, 2] gives priority = 0 OR priority = 2, and an
            // empty list allows 0, 1 or 2.
            if (priorityList.size() == 2) {
            	Where<ScheduleWorkReport, Long> priority1 = where.eq("priority", priorityList.get(0));
            	Where<ScheduleWorkReport, Long> priority2 = where.eq("priority", priorityList.get(1));
            	priority = where.or(priority1, priority2);
            } else if (priorityList.size() == 1){
            	priority = where.eq("priority", priorityList.get(0));
            } else {
            	Where<ScheduleWorkReport, Long> priority1 = where.eq("priority", 0);
            	Where<ScheduleWorkReport, Long> priority2 = where.eq("priority", 1);
            	Where<ScheduleWorkReport, Long> priority3 = where.eq("priority", 2);
            	priority = where.or(priority1, priority2, priority3);
            }
            // Example: type 0, progress [1] and an empty priority list give userId = u AND
            // managerId = u AND (priority 0, 1 or 2) AND progress = 1; a null type or type 3
            // leaves out the type clause.
            if (type == null || type == 3) {
            	where.and(createdby, priority, finish);
            } else {
            	where.and(createdby, or, priority, finish);
            }
            list = builder.query();
        } catch (SQLException e) {
        	logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }
    
    /**
     * Returns for a null id; otherwise it only makes sure attDao is loaded from the DBHelper
     * singleton, logging an SQLException if that lookup fails.
     */
    private void deleteLinkedData(Long workReportId) {
    	if (workReportId == null) {
    		return;
    	}
    	try {
    		if (attDao == null) {
    			attDao = (WorkReportAttachmentDaoImpl) DBHelper.getInstance().getDao(
    					WorkReportAttachment.class);
    		}
    	} catch (SQLException e) {
    		logger.error("SQLException:" + Utils.getStackTrace(e));
    	}
    }

}
