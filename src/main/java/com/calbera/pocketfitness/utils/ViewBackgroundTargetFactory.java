/*
 * Creates a Glide target that sets a loaded drawable as a view's background instead of its image,
 * so a view of any type can receive it.
 */
package com.calbera.pocketfitness.utils;

import android.os.Build;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public class ViewBackgroundTargetFactory {
  public static ViewTarget<View, GlideDrawable> createBackgroundTarget(
      View view) {
    return new ViewTarget<View, GlideDrawable>(view) {
      @Override public void onResourceReady(GlideDrawable resource,
          GlideAnimation<? super GlideDrawable> glideAnimation) {
        // setBackground exists from API 16; older releases use setBackgroundDrawable. The
        // animation argument is not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          this.view.setBackground(resource);
        } else {
          this.view.setBackgroundDrawable(resource);
        }
      }
    };
  }
}
