package com.elvania.crm.listener;

import java.util.List;

/**
 * A screen whose data set a search or a picker filters and selects from.
 */
public interface SearchDataSetAccessible<T> {

    List<T> getFilterDataSet();

    void setFilterDataSet(List<T> filterDataSet);

    List<T> getSelectedDataSet();

    void setSelectedDataSet(List<T> selectedDataSet);

    void clear();
}
