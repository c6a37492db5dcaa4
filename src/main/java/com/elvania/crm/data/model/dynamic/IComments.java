package com.elvania.crm.data.model.dynamic;

import java.util.List;

/**
 * Something that carries comments and their count.
 */
public interface IComments {

    List<Comment> getCommentList();

    int getCommentCount();
}
