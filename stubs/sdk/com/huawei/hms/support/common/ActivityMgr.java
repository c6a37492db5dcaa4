// Stand-in for Huawei Mobile Services' ActivityMgr: init() keeps the application and does nothing else.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application application) {
        this.application = application;
    }
}
