/*
 * Holds two lists for a search, a filtered set and a selected set, plus one untyped extra object.
 * The setters copy the given elements into lists the holder owns, so later changes to the caller's
 * list don't show here, while the getters hand out those live lists. Null or empty input just
 * empties the list.
 */
package com.elvania.crm.data.holder;

import java.util.ArrayList;
import java.util.List;

public class SearchDataSetHolder<T> {
    
    private List<T> filterDataSet = new ArrayList<T>();
    
    private List<T> selectedDataSet = new ArrayList<T>();
    
    public Object object;
    
    public List<T> getFilterDataSet() {
        return filterDataSet;
    }

    public void setFilterDataSet(List<T> dataSet) {
        filterDataSet.clear();
        if(dataSet!=null&&dataSet.size()>0){
            filterDataSet.addAll(dataSet);
        }
    }

    public List<T> getSelectedDataSet() {
        return selectedDataSet;
    }

    public void setSelectedDataSet(List<T> dataSet) {
        selectedDataSet.clear();
        if(dataSet!=null&&dataSet.size()>0){
            selectedDataSet.addAll(dataSet);
        }
    }

    public void clear(){
        
        if(selectedDataSet!=null)selectedDataSet.clear();
        if(filterDataSet!=null)filterDataSet.clear();
    }


    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
    
}
