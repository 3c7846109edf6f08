// Stand-in for the foundation SDK's event bus (com.easefun.polyv): posted events reach the current
// subscribers of their type (RxJava 2).
package com.easefun.polyv.foundationsdk.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class PolyvRxBus {
    private static final PolyvRxBus instance = new PolyvRxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static PolyvRxBus get() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
