/*
 * One call that takes a string map and hands a GenerateQRInfo to the listener; unsubscribing the
 * returned Subscription cancels delivery.
 */
package com.elvania.crm.mvp.market.model;

import com.elvania.crm.mvp.market.bean.GenerateQRInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import java.util.Map;
import rx.Subscription;

/**
 * 由 MarketDownloadQRModelImpl 实现
 */
public interface IMarketActDownloadQRModel {

    Subscription requestQRCode(Map<String, String> map, onLoadCompleteListener<GenerateQRInfo> onLoadCompleteListener);
}
