/*
 * Both calls take marketActId as a String and deliver a GenerateQRInfo through the listener; both
 * return void, so a caller cannot cancel either.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;

/**
 * 由 MarketActShareModelImpl 实现
 */
public interface IMarketActShareModel {

    void requestDataForList(String marketActId, onLoadCompleteListener<GenerateQRInfo> listener);

    void generateRQCodeReq(String marketActId, String url, onLoadCompleteListener<GenerateQRInfo> listener);
}
