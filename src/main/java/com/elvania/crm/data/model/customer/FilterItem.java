/*
 * Models one filter category with its candidate values, the values currently selected, an optional
 * default value, a list of employees and several display flags. Setting a default value triggers
 * resetValaule. That method empties the selection, clears the date range on the last candidate and
 * drops the employee list, then reinserts the default, so the default ends up as the sole
 * selection. setEmployeeList copies entries into the held list and creates a new list when a reset
 * has dropped it. Equality and hashing follow id when it is set and fall back to identity
 * otherwise.
 */
package com.elvania.crm.data.model.customer;

import com.elvania.crm.data.model.Employee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterItem implements Serializable {

    private Long                       id;

    private String                     label;
    //map中的key
    private String                     mappingName;
    private String                     initLabel;

    private String                     ftype;

    private int                        index;
    private boolean                    isEnable;                         // 用来存是否显示-
    private boolean                    isRadio = true;                   // 默认是单选
    private boolean                    isChecked;                        // 用来存是左边的state是否选中
    private boolean                    isItemChecked;                    // 用来存右边的item是否选中
    private List<FilterItemValue>      items;                            // 右边那些state
    /**
     * Current selection; it may stay null until resetValaule creates it to hold a default value.
     */
    private List<FilterItemValue>      selItemValue;
    private boolean                    isFilter;
    private boolean                    isFlag;
    private boolean                    isTag;
    /**
     * Default selection that every resetValaule call puts back; while it is null, a reset leaves
     * the selection empty.
     */
    private FilterItemValue            setDefaultValaue;
    private boolean                    isNumber;
    /**
     * Package-visible and starts as an empty list. resetValaule sets it to null, so
     * getEmployeeList can return null after any reset until setEmployeeList is called with a
     * non-null list.
     */
    List<Employee>                     employeeList    = new ArrayList<Employee>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMappingName() {
        return mappingName;
    }

    public void setMappingName(String mappingName) {
        this.mappingName = mappingName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int mIndex) {
        this.index = mIndex;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean mIsEnable) {
        this.isEnable = mIsEnable;
    }

    public boolean isRadio() {
        return isRadio;
    }

    public void setRadio(boolean mIsRadio) {
        this.isRadio = mIsRadio;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean mIsChecked) {
        this.isChecked = mIsChecked;
    }

    public boolean isItemChecked() {
        return isItemChecked;
    }

    public void setItemChecked(boolean mIsItemChecked) {
        this.isItemChecked = mIsItemChecked;
    }

    public List<FilterItemValue> getItems() {
        return items;
    }

    public void setItems(List<FilterItemValue> mItems) {
        this.items = mItems;
    }

    public List<FilterItemValue> getSelItemValue() {
        return selItemValue;
    }

    public void setSelItemValue(List<FilterItemValue> mSelItemValue) {
        this.selItemValue = mSelItemValue;
    }

    public String getInitLabel() {
        return initLabel;
    }

    public void setInitLabel(String initLabel) {
        this.initLabel = initLabel;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public void setSetDefaultValaue(FilterItemValue setDefaultValaue) {
        this.setDefaultValaue = setDefaultValaue;
        // The reset runs right after the default is stored, so the new default replaces whatever
        // was selected before.
        resetValaule();
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setIsFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public void setIsFlag(boolean isFlag) {
        this.isFlag = isFlag;
    }

    public boolean isTag() {
        return isTag;
    }

    public void setIsTag(boolean isTag1) {
        this.isTag = isTag1;
    }

    /**
     * 重置已选值，有默认值时放入默认值
     */
    public void resetValaule() {
        // 重置日期选择框
        if (items != null && items.size() > 0) {
            // Only the last candidate has its start and end dates cleared; earlier entries in
            // items keep theirs.
            items.get(items.size() - 1).setEndDate(null);
            items.get(items.size() - 1).setStartDate(null);
        }
        // 重置已选的
        if (selItemValue != null) {
            selItemValue.clear();
        }
        // The list is replaced by null rather than cleared, so a list a caller obtained earlier
        // from getEmployeeList keeps its old entries.
        if (employeeList != null) {
            employeeList = null;
        }
        
        if (setDefaultValaue == null) {
            return;
        }

        // The selection list is only created here, when a default exists and none was allocated.
        // With no default, a null selection stays null.
        if (selItemValue == null) {
            selItemValue = new ArrayList<FilterItemValue>();
        }
        selItemValue.add(setDefaultValaue);
    }
    
    
    public List<Employee> getEmployeeList() {
        return employeeList;
    }

    /**
     * Copies the entries into the list this item holds (a new one after a reset) instead of keeping
     * the caller's list. A null argument leaves the current contents unchanged, and an empty list
     * clears them.
     */
    public void setEmployeeList(List<Employee> employeeList) {
        if(employeeList != null && this.employeeList == null){
            this.employeeList = new ArrayList<Employee>();
        }
        if(employeeList != null){
            this.employeeList.clear();
        }
        if(employeeList != null && employeeList.size()>0){
            this.employeeList.addAll(employeeList);
        }
    }
    

    public boolean isNumber() {
        return isNumber;
    }

    public void setNumber(boolean isNumber) {
        this.isNumber = isNumber;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same non-null id are equal whatever their other fields hold.
        // Otherwise Object.equals decides, so an item without an id matches only itself.
        if (o instanceof FilterItem && id != null && id.equals(((FilterItem) o).getId())) {
            return true;

        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: items with the same id get the same hash, and items without an id
        // use the identity hash.
        return id != null ? id.hashCode() : super.hashCode();
    }

}
