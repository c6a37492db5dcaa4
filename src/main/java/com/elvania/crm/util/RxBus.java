/*
 * Process-wide event bus: post pushes any object into one shared subject, and toObservable returns
 * a stream filtered to one class.
 */
package com.elvania.crm.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：post发出事件，toObservable按类型订阅
 */
public class RxBus {

    /**
     * Volatile with double-checked locking, so every thread sees a fully built instance.
     */
    private static volatile RxBus defaultInstance;

    /**
     * SerializedSubject lets post run from several threads. PublishSubject delivers only events
     * posted after subscribing.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<Object, Object>(PublishSubject.create());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
