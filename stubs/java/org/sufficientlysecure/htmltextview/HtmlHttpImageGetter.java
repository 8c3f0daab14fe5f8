// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview), written for this project.
// Html.ImageGetter that fetches http(s) images on a background thread and shows each in the TextView once decoded,
// scaled to fit its width. Other sources (and failed fetches) show nothing.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView view;

    public HtmlHttpImageGetter(TextView view) {
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable drawable = new UrlDrawable();
        if (source != null && (source.startsWith("http://") || source.startsWith("https://"))) {
            new Thread(() -> fetch(source, drawable), "HtmlHttpImageGetter").start();
        }
        return drawable;
    }

    private void fetch(String source, UrlDrawable target) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("HtmlHttpImageGetter", "image not loaded: " + source, e);
        }
        if (bitmap == null) {
            return;
        }
        Bitmap image = bitmap;
        view.post(() -> {
            int width = image.getWidth();
            int height = image.getHeight();
            int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            if (available > 0 && width > available) {
                height = height * available / width;
                width = available;
            }
            BitmapDrawable inner = new BitmapDrawable(view.getResources(), image);
            inner.setBounds(0, 0, width, height);
            target.inner = inner;
            target.setBounds(0, 0, width, height);
            // Lay the text out again so the line holding the image takes its height.
            view.setText(view.getText());
        });
    }

    private static class UrlDrawable extends Drawable {
        Drawable inner;

        @Override
        public void draw(Canvas canvas) {
            if (inner != null) {
                inner.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
