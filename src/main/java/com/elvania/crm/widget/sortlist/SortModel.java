/*
 * Wraps any item with its sort letter and a flag for whether it starts its letter's group; nothing
 * here computes either value, so whoever builds the list sets them before sorting or display.
 */
package com.elvania.crm.widget.sortlist;

/**
 * 按首字母排序的一项：原对象、首字母（A-Z或#）、是否是该字母组的第一项
 */
public class SortModel<T> {

    private T item;

    private String sortLetters;

    private boolean firstItem;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }
}
