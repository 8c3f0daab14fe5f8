/*
 * Callers must override onSuccess; onFailure is optional and ignores errors unless overridden.
 */
package com.calbera.pocketfitness.http;

/**
 * Result of a raw request, delivered on the main thread.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T data);

    public void onFailure(Throwable throwable) {
    }
}
