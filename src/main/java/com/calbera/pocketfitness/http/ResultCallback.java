/*
 * Only onSuccess must be written; onStart, onError and onComplete do nothing by default.
 */
package com.calbera.pocketfitness.http;

public abstract class ResultCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T data);

    public void onError(Throwable throwable) {
    }

    public void onComplete() {
    }
}
