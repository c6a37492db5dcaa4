/*
 * Exposes a mail read-status query as an Observable through one instance created on the first
 * getInstance call. Fetching the service sets the inherited show-tips flag to true each time.
 */
package com.elvania.crm.retrofit2.apiwrapper;

import com.elvania.crm.data.model.mail.MailReadStatus;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.api.EmailApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 
 * @description 邮件相关接口
 *
 */

public class EmailApiWrapper extends HttpRetrofitClient {

    private static class Holder {
        static final EmailApiWrapper instance = new EmailApiWrapper();
    }

    public static EmailApiWrapper getInstance() {
        return Holder.instance;
    }

    @Override
    public EmailApiService getService(Class clazz) {
        super.setIsShowTips(true);
        return (EmailApiService) super.getService(clazz);
    }

    /**
     * A null params map is sent as an empty HashMap, and the result is a list of MailReadStatus.
     */
    public Observable<List<MailReadStatus>> getEmailStatus(Map<String, Object> params) {
        return getService(EmailApiService.class).getEmailStatus(null == params ? new HashMap<>() : params)
            .compose(this.<List<MailReadStatus>>applySchedulers());

    }
}
