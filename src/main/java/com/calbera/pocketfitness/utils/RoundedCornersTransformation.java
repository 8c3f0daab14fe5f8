/*
 * Glide transformation that redraws each bitmap into a same-size ARGB_8888 bitmap, taken from the
 * pool when one is available. It paints only a rounded rectangle through a bitmap shader of the
 * source. The corner radius is fixed in pixels at construction and also goes into getId, so cached
 * results for different radii stay apart.
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
  private float radius;
  private static int DEFAULT_RADIUS_DP = 3;

  public RoundedCornersTransformation(Context context) {
    this(context, DEFAULT_RADIUS_DP);
  }

  public RoundedCornersTransformation(Context context, int radiusDp) {
    super(context);
    // Converts dp using the system density; e.g. the default 3 dp at density 2.0 gives 6 px.
    radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
      int outHeight) {
    // outWidth and outHeight are ignored, so the output keeps the source size.
    return roundCorners(pool, toTransform);
  }

  private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
    if (null == source) {
      return null;
    }

    Bitmap bitmap =
        pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setShader(
        new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
    canvas.drawRoundRect(rectF, radius, radius, paint);
    return bitmap;
  }

  @Override
  public String getId() {
    // The rounded radius is part of the cache key; e.g. a 6.0 px radius appends 6.
    return getClass().getName() + Math.round(radius);
  }
}
