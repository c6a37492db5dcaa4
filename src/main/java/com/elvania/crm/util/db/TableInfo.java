package com.elvania.crm.util.db;

import java.util.List;

/**
 * One table as DBUtils compares it: the ORMLite class (null for a table read from the database),
 * its current and old name, and for an upgrade the matching column lists of the class and of the
 * table (comma separated) and the database columns the class no longer has.
 */
public class TableInfo {
    private Class<?> clazz;

    private String tableName;

    private String oldTableName;

    private String classColumns;

    private String tableColumns;

    private List<String> deleteColumns;

    public TableInfo() {
    }

    public TableInfo(Class<?> clazz, String tableName, String oldTableName, String classColumns, String tableColumns,
            List<String> deleteColumns) {
        this.clazz = clazz;
        this.tableName = tableName;
        this.oldTableName = oldTableName;
        this.classColumns = classColumns;
        this.tableColumns = tableColumns;
        this.deleteColumns = deleteColumns;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getOldTableName() {
        return oldTableName;
    }

    public void setOldTableName(String oldTableName) {
        this.oldTableName = oldTableName;
    }

    public String getClassColumns() {
        return classColumns;
    }

    public void setClassColumns(String classColumns) {
        this.classColumns = classColumns;
    }

    public String getTableColumns() {
        return tableColumns;
    }

    public void setTableColumns(String tableColumns) {
        this.tableColumns = tableColumns;
    }

    public List<String> getDeleteColumns() {
        return deleteColumns;
    }

    public void setDeleteColumns(List<String> deleteColumns) {
        this.deleteColumns = deleteColumns;
    }
}
