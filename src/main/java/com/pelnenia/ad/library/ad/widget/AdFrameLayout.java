/*
 * A FrameLayout base for the ad views that follows a LifecycleOwner: once bound through
 * setFragment, setActivity or setLifecycleOwner, it receives the owner's lifecycle callbacks. It
 * records whether the owner is currently resumed and whether a binding was ever made, so
 * subclasses can read this state. It removes itself as an observer when the owner is destroyed.
 */
package com.pelnenia.ad.library.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.pelnenia.ad.library.logging.AdLogger;
import com.pelnenia.ad.library.interfaces.MyLifecycleObserver;

import org.jetbrains.annotations.NotNull;

public class AdFrameLayout extends FrameLayout implements MyLifecycleObserver {

  /**
   * True between onResume and onPause; subclasses read it to decide whether showing now is
   * allowed.
   */
  protected boolean resumed;
  /**
   * Set by the first binding and never cleared afterwards.
   */
  protected boolean lifecycleBound;

  public AdFrameLayout(@NonNull Context context) {
    super(context);
  }

  public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public final void setFragment(@NotNull Fragment fragment) {
    // Binds to the fragment's view lifecycle, so this must be called after the fragment's view
    // exists, otherwise getViewLifecycleOwner throws.
    setLifecycleOwner(fragment.getViewLifecycleOwner());
  }

  public final void setActivity(@NotNull FragmentActivity activity) {
    setLifecycleOwner(activity);
  }

  public final void setLifecycleOwner(@NotNull LifecycleOwner lifecycleOwner) {
    // Removing before adding keeps a single registration when the same owner is bound again.
    lifecycleOwner.getLifecycle().removeObserver(this);
    lifecycleOwner.getLifecycle().addObserver(this);
    lifecycleBound = true;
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
  public void onDestroy(@NonNull LifecycleOwner owner) {
    AdLogger.debug("onDestroy " + owner);
    owner.getLifecycle().removeObserver(this);
  }
}
