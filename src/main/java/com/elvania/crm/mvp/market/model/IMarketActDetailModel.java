package com.elvania.crm.mvp.market.model;

public interface IMarketActDetailModel {
}
