/*
 * Bundles the data for registering an order: company, product, ordering user, order type and
 * detail lines, all set once through the constructor.
 */
package com.elvania.crm.data.model.tenant;

import java.io.Serializable;
import java.util.List;

/**
 * 登记交易信息（orderVOJson）
 */
public class CreateTradeInfo implements Serializable {

    private Long companyId; // 公司
    private long productId; // 产品
    private Long userId; // 下单人
    /**
     * Only the codes 1 and 2 have a stated meaning; the constructor passes any int through without
     * checking it.
     */
    private int orderType; // 1 续费，2 升级
    private List<TradeInfoDetail> details;

    public CreateTradeInfo(Long companyId, long productId, Long userId, int orderType, List<TradeInfoDetail> details) {
        this.companyId = companyId;
        this.productId = productId;
        this.userId = userId;
        this.orderType = orderType;
        this.details = details;
    }
}
