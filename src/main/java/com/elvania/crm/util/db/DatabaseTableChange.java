package com.elvania.crm.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a table class whose table was renamed: DBUtils renames the old table and keeps its rows
 * when it upgrades the database.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTableChange {
    String oldTableName();
}
