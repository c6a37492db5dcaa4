package com.elvania.crm.data.model.customer;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.CboValueDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A value of a server combobox (id names the combobox), kept in the local CboValue table. */
@DatabaseTable(tableName = "cbo_value", daoClass = CboValueDaoImpl.class)
public class CboValue extends DbEntity implements Serializable {

    @DatabaseField
    private String id;
    @DatabaseField
    private String value;
    @DatabaseField
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The comboboxes whose values are loaded after login; the value of each is its id. */
    public enum Type {
        VISIT_TYPE(7);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The ids of all comboboxes, comma separated, as the "id" parameter of action_common_loadCboValue. */
        public static String intValuesToString() {
            List<String> ids = new ArrayList<String>();
            for (Type type : values()) {
                ids.add(String.valueOf(type.value));
            }
            return android.text.TextUtils.join(",", ids);
        }
    }
}
