/*
 * Stores Approval rows scoped by the current dbId, action, type and userId. Every query and delete
 * filters on all four, and saveOrUpdate also matches orderId to find the row to overwrite. SQL
 * errors are logged, and the methods return null, nothing, or the count so far.
 */
package com.elvania.crm.storage.dao.approval;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.approval.Approval;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApprovalDaoImpl extends DbBaseDaoImpl<Approval,Long> {
	private Logger logger = LoggerFactory.getLogger(ApprovalDaoImpl.class);
	public ApprovalDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource,Approval.class);
	}
	public List<Approval> getListByType(int action, int type, Long userId) {
		try {
			QueryBuilder<Approval,Long> getListByType = queryBuilder();
			getListByType.where().eq("dbId", getDbId()).and().eq("action", action).and().eq("type", type).and().eq("userId", userId);
			return getListByType.query();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return null;
	}

	public void deleteByStuts(int action, int type, Long userId) {
		try {
			DeleteBuilder<Approval,Long> deleteByTime = deleteBuilder();
			deleteByTime.where().eq("dbId", getDbId()).and().eq("action", action)
			.and().eq("type", type).and().eq("userId", userId);
			deleteByTime.delete();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
	}
	/**
	 * When a row with the same orderId exists, the incoming object is updated in its place. An
	 * empty creatorName is filled from the stored row, and the stored dbId and locPkId are copied
	 * over before update(app).
	 */
	public void saveOrUpdate(Approval app,int action, int type, Long userId) {
		try {
			QueryBuilder<Approval,Long> saveOrUpdate = queryBuilder();
			saveOrUpdate.where().eq("dbId", getDbId()).and().eq("orderId", app.getOrderId())
			.and().eq("action", action).and().eq("type", type).and().eq("userId", userId);
			Approval exist = saveOrUpdate.queryForFirst();
			if(exist == null){
				saveData(app);
			}
			else{
				if(!StringUtils.hasLength(app.getCreatorName())){
					app.setCreatorName(exist.getCreatorName());
				}
				app.setDbId(exist.getDbId());
				app.setLocPkId(exist.getLocPkId());
				update(app);
			}
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
	}
	/**
	 * Null arguments return -1, which is distinct from a real zero. Each type runs its own query
	 * for isRead 0 and adds the row count; for example, types [1, 2] with 3 and 4 unread rows give
	 * 7. An exception mid-loop is logged and the sum so far is returned.
	 */
	public long getUnreadCount(int action, List<Integer> type, Long userId) {
		if(type == null || userId == null){
			return -1;
		}
		long count = 0;
		try {
			QueryBuilder<Approval,Long> getUnreadCount = queryBuilder();
			for(int Type : type){
				count += getUnreadCount.where().eq("dbId", getDbId()).and().eq("action", action)
				.and().eq("type", Type).and().eq("userId", userId).and().eq("isRead", 0)
				.query().size();
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		return count;
	}

}
