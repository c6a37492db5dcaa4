package com.elvania.crm.data.model;

/**
 * A page of business data as the retrofit2 services answer it.
 */
public class DataPageList<T> extends PageList<T> {
}
