package com.elvania.crm.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a stored field whose column was renamed: DBUtils copies the old column's values over when it
 * upgrades the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseFieldChange {
    String oldColumnName();
}
