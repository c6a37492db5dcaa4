package com.elvania.crm.mvp.market.presenter;

public class BasePresenterImpl {
}
