package com.elvania.crm.util.db;

import java.util.List;

/**
 * The schema differences DBUtils found between the ORMLite classes and the SQLite database:
 * tables to create, to drop and to rebuild. DatabaseUpdateTask applies them.
 */
public class DatabaseInfo {
    private List<TableInfo> createTables;

    private List<TableInfo> deleteTables;

    private List<TableInfo> updateTables;

    public DatabaseInfo(List<TableInfo> createTables, List<TableInfo> deleteTables, List<TableInfo> updateTables) {
        this.createTables = createTables;
        this.deleteTables = deleteTables;
        this.updateTables = updateTables;
    }

    public List<TableInfo> getCreateTables() {
        return createTables;
    }

    public List<TableInfo> getDeleteTables() {
        return deleteTables;
    }

    public List<TableInfo> getUpdateTables() {
        return updateTables;
    }
}
