package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 市场活动列表（报名列表也用它）
 */
public class MarketActListInfo implements Serializable {

    public static class DataBean implements Serializable {

        private int totalPages;
        private List<MarketActInfo> items;

        public int getTotalPages() {
            return totalPages;
        }

        public List<MarketActInfo> getItems() {
            return items;
        }

        public static class MarketActInfo implements Serializable {
        }
    }
}
