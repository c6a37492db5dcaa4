/*
 * Stores Dynamic records in a local database and rebuilds them from it, along with each record's
 * stream, content, attached files, comments, approvers and location, each handled by its own DAO
 * and keyed by the record's id. A separate DynamicType link table ties records to a numeric type,
 * a user id or a group id. The list queries read those link rows and then rebuild each record
 * through getDynamic. Saves go through saveDynamic, which clears the record's child rows, writes
 * any reposted record first, then writes the record and its children, and finally notifies an
 * optional listener. The database methods, apart from saveTypeByGroupId which catches only
 * SQLException, catch any Exception, log it and return an empty list, null or nothing. The class
 * also hands out a shared cached thread pool and maps numeric types to string resource ids.
 */
package com.elvania.crm.util.dynamic;

import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.IDbListener;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.dynamic.DynamicApprove;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.data.model.dynamic.DynamicLocation;
import com.elvania.crm.data.model.dynamic.DynamicType;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.ApproveOpinionDaoImpl;
import com.elvania.crm.storage.dao.dynamic.CommentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentFileDaoImpl;
import com.elvania.crm.storage.dao.dynamic.DynamicApproveDaoImpl;
import com.elvania.crm.storage.dao.dynamic.DynamicDaoImpl;
import com.elvania.crm.storage.dao.dynamic.DynamicLocationDaoImpl;
import com.elvania.crm.storage.dao.dynamic.DynamicStreamDaoImpl;
import com.elvania.crm.storage.dao.dynamic.DynamicTypeDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static. Every database method looks up its DAOs from DBHelper.getInstance() on
 * each call and casts them to the concrete DAO classes, so those casts must match what DBHelper
 * returns for each model class.
 */
public class DynamicUtil {

    /**
     * Every catch block logs the full stack trace text from Utils.getStackTrace and does not
     * rethrow.
     */
    private static final Logger logger = LoggerFactory.getLogger(DynamicUtil.class);

    // 线程池
    private static ExecutorService sExecutorService;

    /**
     * 更新动态信息
     * 
     * @param dynamic
     */
    public static void updateDynamic(Dynamic dynamic) {
        // Only the Dynamic row itself is written here. Unlike saveDynamic, the stream, content,
        // comments, approvers and location on the object are not saved, and no link row is
        // touched.
        DBHelper helper = DBHelper.getInstance();
        try {
            ((DynamicDaoImpl) helper.getDao(Dynamic.class)).saveOrUpdate(dynamic);
        } catch (Exception e) {
            // A failure is only logged, so the caller cannot tell whether the row was written.
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除所有的动态
     */
    public static void deleteAllDynamic() {
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicDaoImpl daoImpl = (DynamicDaoImpl) helper.getDao(Dynamic.class);
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            DynamicStreamDaoImpl streamDaoImpl = (DynamicStreamDaoImpl) helper.getDao(Stream.class);
            ContentFileDaoImpl contentFileDaoImpl = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
            DynamicApproveDaoImpl approveDaoImpl = (DynamicApproveDaoImpl) helper.getDao(DynamicApprove.class);
            DynamicTypeDaoImpl typeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicLocationDaoImpl locationDaoImpl = (DynamicLocationDaoImpl) helper.getDao(DynamicLocation.class);
            ApproveOpinionDaoImpl approveOpinionDaoImpl = (ApproveOpinionDaoImpl) helper.getDao(ApproveOpinion.class);
            // Clears the link table and every table that holds Dynamic data or its children,
            // including ApproveOpinion rows, which no other method here touches. If one deleteAll
            // throws, the catch ends the method, and the tables later in this sequence keep their
            // rows.
            typeDaoImpl.deleteAll();
            daoImpl.deleteAll();
            commentDaoImpl.deleteAll();
            contentDaoImpl.deleteAll();
            streamDaoImpl.deleteAll();
            contentFileDaoImpl.deleteAll();
            approveDaoImpl.deleteAll();
            locationDaoImpl.deleteAll();
            approveOpinionDaoImpl.deleteAll();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除某一类动态
     * 
     * @param type
     */
    public static void deleteAllDynamicByType(long type) {
        // Only rows in the DynamicType link table are touched. The Dynamic rows and their child
        // data stay in place.
        DBHelper helper = DBHelper.getInstance();
        try {
            ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).deleteByDynamicType(type);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除某一类动态
     * 
     * @param type
     */
    public static void deleteAllDynamicByUserId(Long type) {
        // The argument is passed to deleteByDynamicUserId, which matches the userId that
        // saveDynamicByUserId stores on link rows. As in the type variant, only link rows are
        // removed.
        DBHelper helper = DBHelper.getInstance();
        try {
            ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).deleteByDynamicUserId(type);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除某一个动态组对应的本地的所有动态
     * 
     * @param groupId
     */
    public static void deleteAllDynamicByGroupId(String groupId) {
        // Removes link rows stored with this group id by saveDynamicByGroupId or
        // saveTypeByGroupId. The linked Dynamic rows and their children are kept.
        DBHelper helper = DBHelper.getInstance();
        try {
            ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).deleteByDynamicGroupId(groupId);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除一条数据
     * 
     * @param dynamic
     */
    public static void deleteDynamic(Dynamic dynamic) {
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicDaoImpl daoImpl = (DynamicDaoImpl) helper.getDao(Dynamic.class);
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            DynamicStreamDaoImpl streamDaoImpl = (DynamicStreamDaoImpl) helper.getDao(Stream.class);
            ContentFileDaoImpl contentFileDaoImpl = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
            DynamicApproveDaoImpl approveDaoImpl = (DynamicApproveDaoImpl) helper.getDao(DynamicApprove.class);
            DynamicTypeDaoImpl typeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicLocationDaoImpl locationDaoImpl = (DynamicLocationDaoImpl) helper.getDao(DynamicLocation.class);

            // A comment's content is stored under the comment's id, not the record's id (see
            // addDynamicComment and saveDynamic), so it is removed per comment using ids from the
            // in-memory list. A null dynamic throws a NullPointerException here, which the catch
            // logs, and nothing is deleted.
            List<Comment> commentList = dynamic.getCommentList();
            if (commentList != null) {
                for (Comment comment : commentList) {
                    contentDaoImpl.deleteByDynamicId(comment.getId());
                }
            }
            // Child rows keyed by the record id go first and the Dynamic row goes last through
            // deleteById. If any delete throws, the steps after it are skipped and the record can
            // be left partly removed.
            String id = dynamic.getId();
            typeDaoImpl.deleteByDynamicId(id);
            streamDaoImpl.deleteByDynamicId(id);
            contentDaoImpl.deleteByDynamicId(id);
            contentFileDaoImpl.deleteByDynamicId(id);
            commentDaoImpl.deleteByDynamicId(id);
            approveDaoImpl.deleteByDynamicId(id);
            locationDaoImpl.deleteByDynamicId(id);
            daoImpl.deleteById(id);
            ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).deleteByDynamicId(id);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除某一个动态的某条评论
     * 
     * @param comment
     */
    public static void deleteDynamicComment(Comment comment) {
        // A null comment is ignored without logging.
        if (comment == null) {
            return;
        }
        DBHelper helper = DBHelper.getInstance();
        try {
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            // The content lookup is by dynamic id, but it is given the comment's id, because
            // comment content shares the content table and is keyed by the comment id.
            contentDaoImpl.deleteByDynamicId(comment.getId());
            commentDaoImpl.deleteByCommentId(comment.getId());
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 新增一条评论
     * 
     * @param comment
     */
    public static void addDynamicComment(Comment comment) {
        if (comment == null) {
            return;
        }
        DBHelper helper = DBHelper.getInstance();
        try {
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            ContentFileDaoImpl contentFileDaoImpl = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
            // The content and each non-null file are stamped with the comment's id before saving.
            // getDynamic later finds them the same way, through getByDynamicId(comment.getId()).
            DynamicContent content = comment.getContent();
            if (content != null) {
                content.setDynamicId(comment.getId());
                contentDaoImpl.saveOrUpdate(content);
                List<ContentFile> fileList = content.getFileList();
                if (fileList != null && fileList.size() > 0) {
                    for (ContentFile file : fileList) {
                        if (file == null) {
                            continue;
                        }
                        file.setDynamicId(comment.getId());
                        contentFileDaoImpl.saveOrUpdate(file);
                    }
                }
            }
            // Unlike saveDynamic, this does not set the comment's dynamic id, so whatever dynamic
            // id the caller put on the comment is what gets stored.
            commentDaoImpl.saveOrUpdate(comment);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 获取某一类所有的信息
     * 
     * @param type
     * @return
     */
    public static List<Dynamic> getAllDynamicByType(long type) {
        // Each link row for the type triggers a full getDynamic rebuild, which runs several
        // queries plus more per comment. Link rows whose Dynamic row is missing are skipped, so
        // three link rows with one missing record give a list of two.
        List<Dynamic> dynamics = new ArrayList<Dynamic>();
        DBHelper helper = DBHelper.getInstance();
        try {
            List<DynamicType> dynamicTypes = ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).getByDynamicType(type);
            if (dynamicTypes != null) {
                for (DynamicType dynamicType : dynamicTypes) {
                    Dynamic dynamic = getDynamic(dynamicType.getDynamicId());
                    if (dynamic != null) {
                        dynamics.add(dynamic);
                    }
                }
            }
        } catch (Exception e) {
            // On an error, whatever was collected before it is returned, which may be an empty
            // list. The result is never null.
            logger.error(Utils.getStackTrace(e));
        }
        return dynamics;
    }

    /**
     * 获取某一类所有的信息
     * 
     * @param typeUserId
     * @return
     */
    public static List<Dynamic> getAllDynamicByUserId(Long typeUserId) {
        List<Dynamic> dynamics = new ArrayList<Dynamic>();
        DBHelper helper = DBHelper.getInstance();
        try {
            // Same flow as getAllDynamicByType, but the link rows are the ones stored with this
            // user id by saveDynamicByUserId.
            List<DynamicType> dynamicTypes = ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).getByDynamicUserId(typeUserId);
            if (dynamicTypes != null) {
                for (DynamicType dynamicType : dynamicTypes) {
                    Dynamic dynamic = getDynamic(dynamicType.getDynamicId());
                    if (dynamic != null) {
                        dynamics.add(dynamic);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return dynamics;
    }

    /**
     * 根据一个动态组，获取它下面所有的动态信息
     * 
     * @param groupId
     * @return
     */
    public static List<Dynamic> getAllDynamicByGroupId(String groupId, Integer... send) {
        List<Dynamic> dynamics = new ArrayList<Dynamic>();
        DBHelper helper = DBHelper.getInstance();
        try {
            // The link rows are those stored with this group id by saveDynamicByGroupId or
            // saveTypeByGroupId.
            List<DynamicType> dynamicTypes = ((DynamicTypeDaoImpl) helper.getDao(DynamicType.class)).getByDynamicGroupId(groupId);
            if (dynamicTypes != null) {
                for (DynamicType dynamicType : dynamicTypes) {
                    Dynamic dynamic = getDynamic(dynamicType.getDynamicId());
                    if (dynamic != null) {
                        // send is an optional filter. Called with no extra argument, every rebuilt
                        // record is returned. Called as getAllDynamicByGroupId(g, 1), only records
                        // whose getIsSendFailed() equals 1 are kept. Elements after send[0] are
                        // ignored.
                        if (send == null || send.length == 0) { // 显示所有
                            dynamics.add(dynamic);
                        } else if (send != null && send.length > 0) { // 只显示发送状态匹配的动态
                            if (dynamic.getIsSendFailed() == send[0]) {
                                dynamics.add(dynamic);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return dynamics;
    }

    /**
     * 根据主键获取动态数据
     * 
     * @param id
     * @return
     */
    public static Dynamic getDynamic(String id) {
        // Rebuilds a record from its own row and the child tables in this order: stream, content
        // with files, comments each with their own content and files, approvers, location, and
        // finally the reposted record.
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicDaoImpl daoImpl = (DynamicDaoImpl) helper.getDao(Dynamic.class);
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            DynamicStreamDaoImpl streamDaoImpl = (DynamicStreamDaoImpl) helper.getDao(Stream.class);
            ContentFileDaoImpl contentFileDaoImpl = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
            DynamicApproveDaoImpl approveDaoImpl = (DynamicApproveDaoImpl) helper.getDao(DynamicApprove.class);
            DynamicLocationDaoImpl locationDaoImpl = (DynamicLocationDaoImpl) helper.getDao(DynamicLocation.class);

            // When no Dynamic row exists for the id, no child table is queried and the method
            // returns null. Any exception also ends in null.
            Dynamic dynamic = daoImpl.getDataById(id);
            if (dynamic != null) {
                Stream stream = streamDaoImpl.getByDynamicId(id);
                if (stream != null) {
                    dynamic.setStream(stream);
                }

                DynamicContent content = contentDaoImpl.getByDynamicId(id);
                if (content != null) {
                    List<ContentFile> fileList = contentFileDaoImpl.getByDynamicId(id);
                    // A file list is attached only when non-empty, so content without stored files
                    // keeps the list value the content object already had.
                    if (fileList != null && fileList.size() > 0) {
                        content.setFileList(fileList);
                    }
                    dynamic.setContent(content);
                }

                List<Comment> commentList = commentDaoImpl.getByDynamicId(id);
                if (commentList != null && commentList.size() > 0) {
                    for (Comment comment : commentList) {
                        // Comment content and files are looked up with the comment's id in the
                        // dynamic-id column, matching how saveDynamic and addDynamicComment store
                        // them.
                        DynamicContent mcontent = contentDaoImpl.getByDynamicId(comment.getId());
                        if (mcontent != null) {
                            List<ContentFile> mFileList = contentFileDaoImpl.getByDynamicId(comment.getId());
                            if (mFileList != null && mFileList.size() > 0) {
                                mcontent.setFileList(mFileList);
                            }
                            comment.setContent(mcontent);
                        }
                    }
                    // The comment list is set only when at least one comment row exists.
                    dynamic.setCommentList(commentList);
                }

                List<DynamicApprove> approveList = approveDaoImpl.getByDynamicId(id);
                if (approveList != null && approveList.size() > 0) {
                    // Approvers are stored only as user ids. Each one comes back as a bare
                    // Employee whose id and userId both hold that user id, and no other employee
                    // fields are restored.
                    List<Employee> approvers = new ArrayList<Employee>();
                    for (DynamicApprove dynamicApprove : approveList) {
                        Employee employee = new Employee();
                        employee.setId(dynamicApprove.getUserId());
                        employee.setUserId(dynamicApprove.getUserId());
                        approvers.add(employee);
                    }
                    dynamic.setApprovers(approvers);
                }

                // Location, like stream, is set only when a row exists. Otherwise the field keeps
                // its previous value on the object.
                DynamicLocation location = locationDaoImpl.getByDynamicId(id);
                if (location != null) {
                    dynamic.setLocation(location);
                }

                // The reposted record is loaded by calling getDynamic recursively, so a repost of
                // a repost is rebuilt to full depth. A missing reposted row leaves relDy set to
                // null.
                String repostDynamicId = dynamic.getRepostDynamicId();
                if (!TextUtils.isEmpty(repostDynamicId)) {
                    dynamic.setRelDy(getDynamic(repostDynamicId));
                }
                return dynamic;
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 保存动态的类型
     * 
     * @param dynamic
     * @param type
     */
    public static void saveDynamicType(Dynamic dynamic, long type, boolean isSendFailed) {
        // Writes only the link row, not the Dynamic. The record therefore shows up in
        // getAllDynamicByType only if its row already exists, because that query skips ids
        // getDynamic cannot find.
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicTypeDaoImpl mTypeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicType dynamicType = new DynamicType();
            dynamicType.setDynamicId(dynamic.getId());
            dynamicType.setDynamicType(type);
            dynamicType.setCreateDate(dynamic.getCreateDate());
            dynamicType.setSendFailed(isSendFailed);
            mTypeDaoImpl.saveOrUpdateByType(dynamicType);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 更新，删除收藏中的数据
     * 
     * @param dynamic
     */
    public static void updateDynamicType(Dynamic dynamic, long type, boolean isSendFailed) {
        if (dynamic == null) {
            return;
        }
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicTypeDaoImpl mTypeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            // A favorited value of 1 adds or updates the link row for this type. Any other value,
            // such as 0, removes the link for this id and type.
            if (dynamic.getFavorited() == 1) {
                DynamicType dynamicType = new DynamicType();
                dynamicType.setDynamicId(dynamic.getId());
                dynamicType.setDynamicType(type);
                dynamicType.setCreateDate(dynamic.getCreateDate());
                dynamicType.setSendFailed(isSendFailed);
                mTypeDaoImpl.saveOrUpdateByType(dynamicType);
            } else {
                mTypeDaoImpl.removeDynamicType(dynamic.getId(), type);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Passes a null listener, so no onUpdate callback happens.
     */
    public static void saveDynamicByType(Dynamic dynamic, long type, boolean isSendFailed, Long employeeId) {
        saveDynamicByType(dynamic, type, isSendFailed, null, employeeId);
    }

    /**
     * 根据具体数值保存动态
     * 
     * @param dynamic
     * @param type
     */
    public static void saveDynamicByType(Dynamic dynamic, long type, boolean isSendFailed, IDbListener listener, Long employeeId) {
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicTypeDaoImpl mTypeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicType dynamicType = new DynamicType();
            dynamicType.setDynamicId(dynamic.getId());
            dynamicType.setDynamicType(type);
            dynamicType.setCreateDate(dynamic.getCreateDate());
            dynamicType.setSendFailed(isSendFailed);
            // The link row is written before the full save. If that write throws, saveDynamic is
            // never reached and no listener is notified. Once saveDynamic is entered, it always
            // notifies a non-null listener.
            mTypeDaoImpl.saveOrUpdateByType(dynamicType);
            saveDynamic(dynamic, listener, employeeId);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Passes a null listener, so no onUpdate callback happens.
     */
    public static void saveDynamicByUserId(Dynamic dynamic, Long userId, boolean isSendFailed, Long employeeId) {
        saveDynamicByUserId(dynamic, userId, isSendFailed, null, employeeId);
    }

    /**
     * 根据具体数值保存动态
     * 
     * @param dynamic
     * @param userId
     */
    public static void saveDynamicByUserId(Dynamic dynamic, Long userId, boolean isSendFailed, IDbListener listener, Long employeeId) {
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicTypeDaoImpl mTypeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicType dynamicType = new DynamicType();
            dynamicType.setDynamicId(dynamic.getId());
            // This link row carries a user id and no type, and is written with
            // saveOrUpdateByUserId. The full save and notification then follow as in
            // saveDynamicByType.
            dynamicType.setUserId(userId);
            dynamicType.setCreateDate(dynamic.getCreateDate());
            dynamicType.setSendFailed(isSendFailed);
            mTypeDaoImpl.saveOrUpdateByUserId(dynamicType);
            saveDynamic(dynamic, listener, employeeId);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Passes a null listener, so no onUpdate callback happens.
     */
    public static void saveDynamicByGroupId(Dynamic dynamic, String groupId, boolean isSendFailed, Long employeeId, int type) {
        saveDynamicByGroupId(dynamic, groupId, isSendFailed, null, employeeId, type);
    }

    /**
     * 保存某一个动态对应的组数值
     * 
     * @param dynamic
     * @param isSendFailed
     */
    public static void saveDynamicByGroupId(Dynamic dynamic, String groupId, boolean isSendFailed, IDbListener listener, Long employeeId, int type) {
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicTypeDaoImpl mTypeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicType dynamicType = new DynamicType();
            dynamicType.setDynamicId(dynamic.getId());
            dynamicType.setGroupId(groupId);
            dynamicType.setCreateDate(dynamic.getCreateDate());
            dynamicType.setSendFailed(isSendFailed);
            // The link row carries both the group id and the type, with the int type widened to
            // Long. It is written with saveOrUpdateByGroupId before the full save.
            dynamicType.setDynamicType(Long.valueOf(type));
            mTypeDaoImpl.saveOrUpdateByGroupId(dynamicType);
            saveDynamic(dynamic, listener, employeeId);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 保存某一动态，并不保存这条动态的具体信息，只是根据动态id来保存对应的动态id
     * 
     * @param dynamic
     * @param groupId
     * @param isSendFailed
     * @param type
     */
    public static void saveTypeByGroupId(Dynamic dynamic, String groupId, boolean isSendFailed, int type) {
        // Only SQLException is caught here. A null dynamic or any other runtime exception reaches
        // the caller instead of being logged.
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicTypeDaoImpl mTypeDaoImpl = (DynamicTypeDaoImpl) helper.getDao(DynamicType.class);
            DynamicType dynamicType = new DynamicType();
            dynamicType.setDynamicId(dynamic.getId());
            dynamicType.setGroupId(groupId);
            dynamicType.setCreateDate(dynamic.getCreateDate());
            dynamicType.setSendFailed(isSendFailed);
            dynamicType.setDynamicType(Long.valueOf(type));
            // Only the link row is written, through saveOrUpdateByDynamicId with the group id
            // passed alongside it. The record and its children are not stored.
            mTypeDaoImpl.saveOrUpdateByDynamicId(dynamicType, groupId);
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 获取线程池
     * 
     * @return
     */
    public static ExecutorService getExecutorService() {
        // The pool is created lazily as a cached pool, which adds threads on demand and reuses
        // idle ones. After shutdown a new pool is created in place of the old executor.
        if (sExecutorService == null || sExecutorService.isShutdown()) {
            sExecutorService = Executors.newCachedThreadPool();
        }
        return sExecutorService;
    }

    /**
     * 关闭线程池
     */
    public static void shutdown() {
        // shutdown stops new submissions while tasks already submitted still run. A later
        // getExecutorService call then builds a fresh pool instead of reusing this one.
        if (sExecutorService != null && !sExecutorService.isShutdown()) {
            sExecutorService.shutdown();
        }
    }

    /**
     * 保存动态及其关联数据，完成后通知监听器
     * 
     * @param dynamic
     * @param listener
     * @param employeeId
     */
    public synchronized static void saveDynamic(Dynamic dynamic, IDbListener listener, Long employeeId) {
        // The method is synchronized on the class, so two saveDynamic calls never interleave. The
        // deletes and reads in this class are not synchronized, so they can run while a save is in
        // progress.
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicDaoImpl daoImpl = (DynamicDaoImpl) helper.getDao(Dynamic.class);
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            DynamicStreamDaoImpl streamDaoImpl = (DynamicStreamDaoImpl) helper.getDao(Stream.class);
            ContentFileDaoImpl contentFileDaoImpl = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
            DynamicApproveDaoImpl approveDaoImpl = (DynamicApproveDaoImpl) helper.getDao(DynamicApprove.class);
            DynamicLocationDaoImpl locationDaoImpl = (DynamicLocationDaoImpl) helper.getDao(DynamicLocation.class);

            // Child rows keyed by this id are cleared first, so children dropped from the object
            // since the last save are not written back. For example, re-saving with one approver
            // instead of three writes a single DynamicApprove row after the clear.
            String id = dynamic.getId();
            streamDaoImpl.deleteByDynamicId(id);
            contentDaoImpl.deleteByDynamicId(id);
            contentFileDaoImpl.deleteByDynamicId(id);
            commentDaoImpl.deleteByDynamicId(id);
            approveDaoImpl.deleteByDynamicId(id);
            locationDaoImpl.deleteByDynamicId(id);
            // repostDynamicId is derived from relDy's id. The reposted record is written first,
            // and only when isExit reports it absent, so an existing reposted record is never
            // overwritten from this path.
            Dynamic repostDynamic = dynamic.getRelDy();
            if (repostDynamic != null) {
                dynamic.setRepostDynamicId(repostDynamic.getId());

                if (!daoImpl.isExit(repostDynamic)) { // 先存转发的动态，再存本条动态
                    saveRepostDynamic(repostDynamic);
                }
            }

            // The Dynamic row is written before its children, and each child below is stamped with
            // this id before its own save.
            daoImpl.saveOrUpdate(dynamic);

            Stream stream = dynamic.getStream();
            if (stream != null) {
                stream.setDynamicId(id);
                streamDaoImpl.saveOrUpdate(stream);
            }

            // Content is stamped with this record's id and saved. A null file list skips the loop,
            // and null elements are skipped without stopping the rest.
            DynamicContent content = dynamic.getContent();
            if (content != null) {
                content.setDynamicId(id);
                contentDaoImpl.saveOrUpdate(content);
                List<ContentFile> fileList = content.getFileList();
                if (fileList != null) {
                    for (ContentFile contentFile : fileList) {
                        if (contentFile == null) {
                            continue;
                        }
                        contentFile.setDynamicId(id);
                        // A file without an id gets a random 24-character id from StringUtils
                        // before saving. A file that already has an id keeps it.
                        if (TextUtils.isEmpty(contentFile.getId())) {
                            contentFile.setId(StringUtils.getRandomString(24));
                        }

                        contentFileDaoImpl.saveOrUpdate(contentFile);
                    }
                }
            }

            List<Comment> commentList = dynamic.getCommentList();
            if (commentList != null && commentList.size() > 0) {
                for (Comment comment : commentList) {
                    DynamicContent commentContent = comment.getContent();
                    if (commentContent != null) {
                        commentContent.setDynamicId(comment.getId());
                        // Each comment's old content and files are cleared by the comment's id
                        // before the new ones are written. The clearing at the top of the method
                        // only matches the record's own id, so it does not reach these rows.
                        contentDaoImpl.deleteByDynamicId(comment.getId());
                        contentDaoImpl.saveOrUpdate(commentContent);

                        contentFileDaoImpl.deleteByDynamicId(comment.getId());
                        List<ContentFile> commentFileList = commentContent.getFileList();
                        if (commentFileList != null && commentFileList.size() > 0) {
                            for (ContentFile contentFile : commentFileList) {
                                if (contentFile == null) {
                                    continue;
                                }
                                contentFile.setDynamicId(comment.getId());
                                contentFileDaoImpl.saveOrUpdate(contentFile);
                            }
                        }
                    }
                    // Each comment is tied to this record's id, whatever dynamic id it carried
                    // before.
                    comment.setDynamicId(id);
                    commentDaoImpl.saveOrUpdate(comment);
                }
                dynamic.setCommentList(commentList);
            }

            List<Employee> approverList = dynamic.getApprovers();
            if (approverList != null && approverList.size() > 0) {
                for (Employee employee : approverList) {
                    // A new DynamicApprove row is built per approver from the employee's userId
                    // only. Other Employee fields are not stored.
                    DynamicApprove approve = new DynamicApprove();
                    approve.setDynamicId(id);
                    approve.setUserId(employee.getUserId());
                    approveDaoImpl.saveOrUpdate(approve);
                }
            }

            DynamicLocation location = dynamic.getLocation();
            if (location != null) {
                location.setDynamicId(id);
                locationDaoImpl.saveOrUpdate(location);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        } finally {
            // The listener is called from finally, so it runs even after a failed save and
            // receives the same object, which may then be only partly stored. The callback runs on
            // the calling thread while the class lock is still held.
            if (listener != null) {
                listener.onUpdate(dynamic, employeeId);
            }
        }
    }

    /**
     * 保存某一条动态
     * 
     * @param dynamic
     */
    private static void saveRepostDynamic(Dynamic dynamic) {
        // Writes a reposted record with the same child handling as saveDynamic, with these
        // differences: old child rows are not cleared, comments are not cleared one by one, files
        // get no ids assigned, the record's own relDy is not followed, and no listener is called.
        DBHelper helper = DBHelper.getInstance();
        try {
            DynamicDaoImpl daoImpl = (DynamicDaoImpl) helper.getDao(Dynamic.class);
            CommentDaoImpl commentDaoImpl = (CommentDaoImpl) helper.getDao(Comment.class);
            ContentDaoImpl contentDaoImpl = (ContentDaoImpl) helper.getDao(DynamicContent.class);
            DynamicStreamDaoImpl streamDaoImpl = (DynamicStreamDaoImpl) helper.getDao(Stream.class);
            ContentFileDaoImpl contentFileDaoImpl = (ContentFileDaoImpl) helper.getDao(ContentFile.class);
            DynamicApproveDaoImpl approveDaoImpl = (DynamicApproveDaoImpl) helper.getDao(DynamicApprove.class);
            DynamicLocationDaoImpl locationDaoImpl = (DynamicLocationDaoImpl) helper.getDao(DynamicLocation.class);

            String id = dynamic.getId();
            // Called only from saveDynamic, and only when isExit reports this reposted record
            // absent.
            daoImpl.saveOrUpdate(dynamic);

            Stream stream = dynamic.getStream();
            if (stream != null) {
                stream.setDynamicId(id);
                streamDaoImpl.saveOrUpdate(stream);
            }

            DynamicContent content = dynamic.getContent();
            if (content != null) {
                content.setDynamicId(id);
                contentDaoImpl.saveOrUpdate(content);
                List<ContentFile> fileList = content.getFileList();
                if (fileList != null && fileList.size() > 0) {
                    for (ContentFile contentFile : fileList) {
                        if (contentFile == null) {
                            continue;
                        }
                        contentFile.setDynamicId(id);
                        contentFileDaoImpl.saveOrUpdate(contentFile);
                    }
                }
            }

            List<Comment> commentList = dynamic.getCommentList();
            if (commentList != null && commentList.size() > 0) {
                for (Comment comment : commentList) {
                    DynamicContent commentContent = comment.getContent();
                    if (commentContent != null) {
                        commentContent.setDynamicId(comment.getId());
                        contentDaoImpl.saveOrUpdate(commentContent);
                        List<ContentFile> commentFileList = commentContent.getFileList();
                        if (commentFileList != null && commentFileList.size() > 0) {
                            for (ContentFile contentFile : commentFileList) {
                                if (contentFile == null) {
                                    continue;
                                }
                                contentFile.setDynamicId(comment.getId());
                                contentFileDaoImpl.saveOrUpdate(contentFile);
                            }
                        }
                    }
                    comment.setDynamicId(id);
                    commentDaoImpl.saveOrUpdate(comment);
                }
                dynamic.setCommentList(commentList);
            }

            List<Employee> approverList = dynamic.getApprovers();
            if (approverList != null && approverList.size() > 0) {
                for (Employee employee : approverList) {
                    DynamicApprove approve = new DynamicApprove();
                    approve.setDynamicId(id);
                    approve.setUserId(employee.getUserId());
                    approveDaoImpl.saveOrUpdate(approve);
                }
            }

            DynamicLocation location = dynamic.getLocation();
            if (location != null) {
                location.setDynamicId(id);
                locationDaoImpl.saveOrUpdate(location);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 保存审核人员
     * 
     * @param dynamicApprove
     */
    public static void saveDynaicApprove(DynamicApprove dynamicApprove) {
        // Stores a single approver row through saveData, separately from saveDynamic. A later
        // saveDynamic of the same record clears approver rows by dynamic id before writing its own
        // approver list.
        try {
            ((DynamicApproveDaoImpl) DBHelper.getInstance().getDao(DynamicApprove.class)).saveData(dynamicApprove);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除审核人员
     * 
     * @param userId
     * @param dynamicId
     */
    public static void deleteDynaicApprove(long userId, String dynamicId) {
        // Removes the approver row that matches both this user id and this dynamic id.
        try {
            ((DynamicApproveDaoImpl) DBHelper.getInstance().getDao(DynamicApprove.class)).deleteByUserId(userId, dynamicId);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * The status filter runs in memory. Every record from getLocalDynamics is fully rebuilt first,
     * and only those whose getIsSendFailed() is 1 or 2 are kept, so a record with 0 is dropped.
     * The result is never null.
     */
    public static List<Dynamic> getFailedDynamics(int action, String dynamicId, Long relId) {
        List<Dynamic> failedDynamicList = new ArrayList<Dynamic>();
        // 查询发送状态为1或2的本地动态
        List<Dynamic> dynamics = DynamicUtil.getLocalDynamics(action, dynamicId, relId);
        if (dynamics != null && dynamics.size() > 0) {
            for (Dynamic dy : dynamics) {
                if (dy.getIsSendFailed() == 1 || dy.getIsSendFailed() == 2) {
                    failedDynamicList.add(dy);
                }
            }
        }
        return failedDynamicList;
    }

    /**
     * The action value picks the lookup. 17 reads by user id from relId. 18, 19, 20 and 27 read by
     * group id, with relId turned into a string. 16 loads the single record named by dynamicId. 8
     * reads by type, using relId as the type. For the relId cases, a null relId leaves the empty
     * list.
     */
    public static List<Dynamic> getLocalDynamics(int action, String dynamicId, Long relId) {
        List<Dynamic> dynamics = new ArrayList<Dynamic>();
        switch (action) {
            case 17:
                if (relId != null) {
                    dynamics = DynamicUtil.getAllDynamicByUserId(relId);
                }
                break;
            case 18:
            case 19:
            case 20:
            case 27:
                if (relId != null) {
                    dynamics = DynamicUtil.getAllDynamicByGroupId(String.valueOf(relId));
                }
                break;
            case 16:
                Dynamic dynamic = DynamicUtil.getDynamic(dynamicId);
                if (dynamic != null) {
                    dynamics.add(dynamic);
                }
                break;
            case 8:
                if (relId != null) {
                    dynamics = DynamicUtil.getAllDynamicByType(relId);
                }
                break;
            default:
                // In the default branch the int action widens to the long type, so an action of 5
                // reads the records linked with type 5.
                dynamics = DynamicUtil.getAllDynamicByType(action);
                break;
        }
        return dynamics;
    }

    /**
     * Returns the id of a string resource, not its text, so callers must resolve it through
     * Android resources. Several types share one action: 0, 9 and 11 all give
     * action_feed_findAttention, and unlisted types such as 1 fall to action_feed_find.
     */
    public synchronized static int getLoadDataAction(int type) {
        int action;
        switch (type) {
            case 0:
            case 9:
            case 11:
                action = R.string.action_feed_findAttention;
                break;
            case 2:
                action = R.string.action_feed_findRefMes;
                break;
            case 3:
            case 4:
                action = R.string.action_feed_findMyReply;
                break;
            case 5:
            case 6:
                action = R.string.action_feed_findMyApproved;
                break;
            case 7:
                action = R.string.action_feed_findIntrestDy;
                break;
            case 8:
                action = R.string.action_feed_findByTopic;
                break;
            case 10:
            case 17:
                action = R.string.action_feed_findDynamicByUserId;
                break;
            case 13:
            case 16:
                action = R.string.action_feed_findDyByIds;
                break;
            case 18:
                action = R.string.action_getCustomer;
                break;
            case 19:
                action = R.string.action_contact_loadFeeds;
                break;
            case 20:
                action = R.string.action_trail_loadFeeds;
                break;
            case 24:
                action = R.string.action_get_moblie_page_info;
                break;
            case 25:
                action = R.string.action_oppo_loadFeeds;
                break;
            case 26:
                action = R.string.action_contract_loadFeeds;
                break;
            case 27:
                action = R.string.action_market_act_loadFeeds;
                break;
            default:
                action = R.string.action_feed_find;
                break;
        }
        return action;
    }

    /**
     * Returns true only for 18, 19, 20, 25, 26 and 27. Of these, getLocalDynamics reads 18, 19, 20
     * and 27 by group id, while 25 and 26 fall to its default branch and are read as types.
     */
    public static boolean isRecordType(int dynamicType) {
        switch (dynamicType) {
            case 18:
            case 19:
            case 20:
            case 25:
            case 26:
            case 27:
                return true;
            default:
                return false;
        }
    }
}
