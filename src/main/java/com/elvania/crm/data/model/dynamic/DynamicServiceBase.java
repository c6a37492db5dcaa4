package com.elvania.crm.data.model.dynamic;

/**
 * What a send service keeps about one queued post or comment: the post, the feed type to refresh,
 * the local id and the group type.
 */
public class DynamicServiceBase {

    private Dynamic dynamic;
    private int dynamicType;
    private Long id;
    private int groupType;

    public DynamicServiceBase(Dynamic dynamic, int dynamicType, Long id, int groupType) {
        this.dynamic = dynamic;
        this.dynamicType = dynamicType;
        this.id = id;
        this.groupType = groupType;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public Long getId() {
        return id;
    }

    public int getGroupType() {
        return groupType;
    }
}
