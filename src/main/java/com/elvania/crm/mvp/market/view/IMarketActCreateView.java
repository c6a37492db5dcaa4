package com.elvania.crm.mvp.market.view;

public interface IMarketActCreateView {
}
