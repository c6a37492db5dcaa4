/*
 * Generic page from the server. Position fields give page number, page count, item count and page
 * size. Two separate signals say whether more pages exist: boolean hasNext and int hasMore. Items
 * of the same type may sit in items or taskList, with the related users beside them. Nothing here
 * links these fields, so a caller must read whichever list and flag the answering service fills.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list the server pages.
 */
public class PageList<T> implements Serializable {

    /**
     * Primitive ints default to 0 when absent, so a reply with no counts reads as page 0 of 0.
     */
    private int currentPage;

    private int totalPages;

    private int totalCount;

    private int pageSize;

    /**
     * Separate from hasMore; the class never derives one from the other.
     */
    private boolean hasNext;

    /**
     * Null when the response lacks it; the getter returns the held list itself, not a copy.
     */
    private List<T> items;

    /** 1 while the server has more pages. */
    private int hasMore;

    /** The page's tasks, where the server names the list so. */
    private List<T> taskList;

    /** The users the page's items mention. */
    private List<Employee> users;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public List<T> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<T> taskList) {
        this.taskList = taskList;
    }

    public List<Employee> getUsers() {
        return users;
    }

    public void setUsers(List<Employee> users) {
        this.users = users;
    }
}
