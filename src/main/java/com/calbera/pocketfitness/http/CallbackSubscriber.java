/*
 * Adapts an RxJava Subscriber to a ResultCallback by forwarding each Rx event (start, next, error,
 * completed) to the matching callback method. cancel unsubscribes only while still subscribed.
 */
package com.calbera.pocketfitness.http;

import rx.Subscriber;

public class CallbackSubscriber<T> extends Subscriber<T> {

    /**
     * Shared do-nothing callback used when null is passed, so the forwarding methods never need a
     * null check.
     */
    private static ResultCallback EMPTY_CALLBACK = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {

        }
    };

    private ResultCallback callback = EMPTY_CALLBACK;

    public CallbackSubscriber(ResultCallback callback) {
        this.callback = callback == null ? EMPTY_CALLBACK : callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.callback.onStart();
    }

    @Override
    public void onCompleted() {
        this.callback.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        this.callback.onError(e);
    }

    @Override
    public void onNext(T data) {
        this.callback.onSuccess(data);
    }

    public void cancel(){
        if(! isUnsubscribed()){
            unsubscribe();
        }
    }
}
