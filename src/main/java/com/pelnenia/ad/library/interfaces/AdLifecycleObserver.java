/*
 * Tracks whether this observer has been attached to a lifecycle and whether that lifecycle is
 * resumed, exposing both as fields for subclasses. Fragments bind through their view lifecycle
 * owner and activities bind as themselves. The resume and pause callbacks flip resumed, and
 * onDestroy detaches the observer.
 */
package com.pelnenia.ad.library.interfaces;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.pelnenia.ad.library.logging.AdLogger;

import org.jetbrains.annotations.NotNull;

public class AdLifecycleObserver implements MyLifecycleObserver {

    protected boolean bound;
    /**
     * True between ON_RESUME and ON_PAUSE of the bound owner.
     */
    protected boolean resumed;


    /**
     * getViewLifecycleOwner throws if the fragment has no view yet, so this must be called once
     * the view exists.
     */
    public final void bind(@NotNull Fragment fragment) {
        bind(fragment.getViewLifecycleOwner());
    }

    public final void bind(@NotNull FragmentActivity activity) {
        bind((LifecycleOwner) activity);
    }

    // Removes first so the observer is never registered twice on the same lifecycle
    public final void bind(@NotNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        owner.getLifecycle().addObserver(this);
        bound = true;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        AdLogger.debug("onResume " + owner);
        resumed = true;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        resumed = false;
        AdLogger.debug("onPause " + owner);
    }

    @Override
    public void onDestroy(@NotNull LifecycleOwner owner) {
        // Removing here drops the owner's reference to this observer once its lifecycle ends.
        owner.getLifecycle().removeObserver(this);
        AdLogger.debug("onDestroy " + owner);
    }


}
