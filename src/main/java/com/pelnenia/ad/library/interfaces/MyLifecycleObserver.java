/*
 * Maps each Lifecycle event to a default method through OnLifecycleEvent annotations, so
 * implementers receive callbacks carrying the owner and override only the ones they need. Every
 * default just logs the event name with its owner.
 */
package com.pelnenia.ad.library.interfaces;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.pelnenia.ad.library.logging.AdLogger;

import org.jetbrains.annotations.NotNull;

public interface MyLifecycleObserver extends LifecycleObserver {

    /**
     * The annotation, not the method name, decides which event invokes each method, and AndroidX
     * passes the owner as the sole argument.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    default void onCreate(LifecycleOwner owner) {
        AdLogger.debug("onCreate " + owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    default void onStart(LifecycleOwner owner) {
        AdLogger.debug("onStart " + owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    default void onResume(@NonNull LifecycleOwner owner) {
        AdLogger.debug("onResume " + owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    default void onPause(@NonNull LifecycleOwner owner) {
        AdLogger.debug("onPause " + owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    default void onStop(LifecycleOwner owner) {
        AdLogger.debug("onStop " + owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    default void onDestroy(@NotNull LifecycleOwner owner) {
        AdLogger.debug("onDestroy " + owner);
    }
}
