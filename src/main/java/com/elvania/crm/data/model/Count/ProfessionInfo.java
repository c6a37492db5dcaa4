/*
 * Immutable business-type option for filtering statistics, built once through the constructor and
 * then only read through getters.
 */
package com.elvania.crm.data.model.Count;

import java.io.Serializable;

/**
 * 统计筛选的业务类型，type 为 -1 表示全部
 */
public class ProfessionInfo implements Serializable {

    private int type;
    private String typeName;
    private String typeEngLish;

    /**
     * Takes the numeric type, its display name and its English name; none of them is checked or
     * defaulted.
     */
    public ProfessionInfo(int type, String typeName, String typeEngLish) {
        this.type = type;
        this.typeName = typeName;
        this.typeEngLish = typeEngLish;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeEngLish() {
        return typeEngLish;
    }
}
