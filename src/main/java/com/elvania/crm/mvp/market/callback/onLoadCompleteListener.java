package com.elvania.crm.mvp.market.callback;

public interface onLoadCompleteListener<T> {
}
