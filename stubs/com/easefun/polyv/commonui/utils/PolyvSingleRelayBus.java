// Stand-in for the UI module's single relay bus (com.easefun.polyv): it keeps the last event posted
// and hands it to each new subscriber, then every later one (RxJava 2).
package com.easefun.polyv.commonui.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class PolyvSingleRelayBus {
    private static final PolyvSingleRelayBus instance = new PolyvSingleRelayBus();
    private final Subject<Object> bus = BehaviorSubject.create().toSerialized();

    public static PolyvSingleRelayBus get() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /** Emits the last event first if it is of this type, then each later one of this type. */
    public <T> Observable<T> toObservable(Class<T> type) {
        return bus.ofType(type);
    }
}
