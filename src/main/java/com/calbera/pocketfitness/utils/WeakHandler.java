/*
 * A Handler that keeps its target only through a WeakReference, so the handler does not prevent
 * the target's collection and subclasses must handle reference.get() returning null.
 */
package com.calbera.pocketfitness.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler <T> extends Handler {

    protected WeakReference<T> reference;
    public WeakHandler(T t) {
        reference = new WeakReference<>(t);
    }
}
