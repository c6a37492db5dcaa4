package com.elvania.crm.util.db;

/**
 * A stored field of an ORMLite class: its column name, the old column name a
 * {@link DatabaseFieldChange} gives ("''" when there is none) and whether it is a generated id.
 */
public class Column {
    private String name;

    private String oldName;

    private boolean generatedId;

    public Column(String name, String oldName, boolean generatedId) {
        this.name = name;
        this.oldName = oldName;
        this.generatedId = generatedId;
    }

    public String getName() {
        return name;
    }

    public String getOldName() {
        return oldName;
    }

    public boolean isGeneratedId() {
        return generatedId;
    }
}
