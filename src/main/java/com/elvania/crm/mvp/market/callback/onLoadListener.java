package com.elvania.crm.mvp.market.callback;

public interface onLoadListener<T> {
}
