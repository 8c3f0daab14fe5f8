/*
 * Shows an overlay holding a text and an image above the app's window, adding and removing the
 * view directly through WindowManager rather than as a dialog. The constructor inflates the layout
 * and prepares full-screen window parameters. show and hide add or remove that view and record it
 * in showing, so repeated calls do nothing.
 */
package com.calbera.pocketfitness.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbera.pocketfitness.R;

public class NextPreviousPopup {
    private Context context;
    private TextView textView;
    private ImageView imageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;
    private View rootView;

    public NextPreviousPopup(Context context) {
        this.context = context;
        this.inflateView();
        this.initWindowParams();
    }

    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Not touchable and not focusable, so touches and key input pass through to the window
        // below even though the overlay covers the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // A translucent format lets areas of the layout without a background show the app beneath.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    @SuppressLint("InflateParams")
    public View inflateView() {
        // Inflated with no parent because it becomes the root of its own window; setText and
        // setImage rely on the views found here.
        rootView = LayoutInflater.from(context).inflate(R.layout.next_previous_dialog, null, false);

        textView = rootView.findViewById(R.id.next_previous_text);
        imageView = rootView.findViewById(R.id.next_previous_image);
        return rootView;
    }

    public void show() {
        if (!showing) {
            try {
                windowManager.addView(rootView, layoutParams);
                showing = true;
            } catch (Exception ignored) {
                // Any failure from addView leaves showing false, so a later show tries again.
                showing = false;
            }
        }
    }

    public void hide() {
        if (rootView != null && showing) {
            try {
                windowManager.removeView(rootView);
                showing = false;
            } catch (Exception ignored) {
                // If removal fails the view counts as still shown, so hide can be retried.
                showing = true;
            }
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }
}
