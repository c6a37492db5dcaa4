package com.elvania.crm;

import com.elvania.crm.data.model.approval.ApproveOpinion;
import com.elvania.crm.data.model.dynamic.Comment;

/**
 * What an approval's opinion list asks of its host: open the comment bar for an opinion, drop a
 * removed comment.
 */
public interface IApprovalDynamic {

    void showCommentBar(ApproveOpinion opinion);

    void removeDynamicComment(Comment comment);
}
