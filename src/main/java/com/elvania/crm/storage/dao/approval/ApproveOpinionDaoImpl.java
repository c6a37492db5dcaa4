/*
 * Loads and saves an order's approval opinions together with their text content, attachments and
 * comments, using Content, Comment and ContentFile DAOs passed in by the caller. Content and file
 * rows are tied to their owner through their opinionId field. For the opinion's own content that
 * is the opinion's id; for each comment's content it is the comment's id. saveData and
 * getAllDataByOrderId both rely on this rule. Reads attach children to the returned objects, and
 * writes set orderId and owner ids on each child before saving it.
 */
package com.elvania.crm.storage.dao.approval;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.storage.dao.dynamic.CommentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentDaoImpl;
import com.elvania.crm.storage.dao.dynamic.ContentFileDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApproveOpinionDaoImpl extends DbBaseDaoImpl<ApproveOpinion, Long> {

    Logger logger = LoggerFactory.getLogger(ApproveOpinionDaoImpl.class);
    public ApproveOpinionDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ApproveOpinion.class);
    }

    /**
     * Returns one order's opinions, newest createDate first, or null on SQL error.
     */
    public List<ApproveOpinion> getDatasByOrderId(Long orderId)
    {
        QueryBuilder<ApproveOpinion, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("orderId", orderId);
            
            queryBuilder.orderBy("createDate", false);
            return queryBuilder.query();
        } catch (SQLException e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
        return null;
    }
    
    /**
     * Builds the full tree for an order and never returns null: it returns an empty list when
     * there are no opinions or the read failed. Every opinion is returned; content, files and
     * comments are attached only when found and non-empty.
     */
    public List<ApproveOpinion> getAllDataByOrderId(Long orderId, ContentDaoImpl contentDao, CommentDaoImpl commentDao, ContentFileDaoImpl contentFileDao)
    {
        List<ApproveOpinion> orderOpinionList = new ArrayList<ApproveOpinion>();
        List<ApproveOpinion> opinionList = getDatasByOrderId(orderId);
        if (opinionList == null || opinionList.size()<=0) {
            return orderOpinionList;
        }
        for (ApproveOpinion opinion : opinionList) {// 审批意见
            String opinionId = opinion.getId();
            //-----------------------------------------------------------------------审批意见内容
            DynamicContent content = contentDao.getByOpinionId(opinionId);
            if (content != null) {
                //-------------------------------------------------------------附件
                List<ContentFile> fileList = contentFileDao.getByOpiniopnId(opinionId);
                if (fileList != null && fileList.size() > 0) {
                    content.setFileList(fileList);
                }
                opinion.setContent(content);
            }
            //-----------------------------------------------------------------------审批意见内容 END
            
            //-----------------------------------------------------------------------评论
            List<Comment> commentList = commentDao.getByOpinionId(opinionId);
            if (commentList != null && commentList.size() > 0) {
                for (Comment comment : commentList) {// 评论
                    //---------------------------------------------评论内容
                    DynamicContent commentContent = contentDao.getByOpinionId(comment.getId());
                    if (commentContent != null) {
                        //---------------------附件
                        List<ContentFile> commentFileList = contentFileDao.getByOpiniopnId(comment.getId());
                        if (commentFileList != null && commentFileList.size() > 0) {
                            commentContent.setFileList(commentFileList);
                        }
                        comment.setContent(commentContent);
                    }
                }
                opinion.setCommentList(commentList);
            }
            //-----------------------------------------------------------------------评论 END
            orderOpinionList.add(opinion);
        }
        return orderOpinionList;
    }
    
    /**
     * Deletes only this order's opinion rows; the content, file and comment rows saved with them
     * are not touched.
     */
    public int deleteByOrderId(Long orderId)
    {
        DeleteBuilder<ApproveOpinion, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("orderId", orderId);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
        return 0;
    }
    /**
     * Writes the opinion, then its content and files, then each comment with its content and
     * files. An opinion without an id saves nothing. Any exception stops the remaining saves and
     * is only logged.
     */
    public void saveData(ApproveOpinion data, ContentDaoImpl contentDao, CommentDaoImpl commentDao, ContentFileDaoImpl contentFileDao) {
        try {
            String opinionId = data.getId();
            Long orderId = data.getOrderId();
            if (data != null && opinionId != null) {
                // 保存审批意见
                this.saveData(data);
                // 保存审批意见内容
                DynamicContent dc = data.getContent();
                // Opinion content is saved only when it has text, and its attachments are saved
                // only inside this branch, so files on empty content are not stored.
                if (dc != null && StringUtils.hasLength(dc.getContent())) {
                    dc.setOpinionId(opinionId);
                    dc.setOrderId(orderId);
                    contentDao.saveData(dc);
                    //----------------------------------------附件
                    List<ContentFile> cfList = dc.getFileList();
                    if (cfList != null && cfList.size() > 0) {
                        for (ContentFile cf : cfList) {
                            cf.setOpinionId(opinionId);
                            cf.setOrderId(orderId);
                            contentFileDao.saveData(cf);
                        }
                    }
                }
                // 保存评论
                List<Comment> commentList = data.getCommentList();
                if (commentList != null && commentList.size() > 0) {
                    for (Comment comment : commentList) { // 评论
                        comment.setOrderId(orderId);
                        comment.setOpinionId(opinionId);
                        // Unlike opinion content, a comment's content is saved whenever it is
                        // present, even with empty text. That content and its files get
                        // comment.getId() as their opinionId.
                        commentDao.saveData(comment);
                        //-----------------------------------------------评论内容
                        DynamicContent commentContent = comment.getContent();
                        if (commentContent != null) {
                            commentContent.setOpinionId(comment.getId());
                            commentContent.setOrderId(orderId);
                            contentDao.saveData(commentContent);
                            //----------------------------------------附件
                            List<ContentFile> cfList = commentContent.getFileList();
                            if (cfList != null && cfList.size() > 0) {
                                for (ContentFile cf : cfList) {
                                    cf.setOpinionId(comment.getId());
                                    cf.setOrderId(orderId);
                                    contentFileDao.saveData(cf);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }
    
    /**
     * Removes every opinion row, with no order or user filter. Returns the count, or 0 on SQL
     * error.
     */
    public int deleteAll()
    {
        try {
            return deleteBuilder().delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }
}
