/*
 * A RecyclerView row holder that finds child views by id the first time they are asked for and
 * keeps them in a SparseArray, so repeated binds skip findViewById. Each setter looks up its view
 * through getView, applies one change and returns the holder so calls can be chained. Image
 * loading goes through Glide with the context given at construction.
 */
package com.calbera.pocketfitness.widget.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Row holder that finds child views once and keeps them; the setters return the holder so calls
 * can be chained.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextRes(int viewId, int textRes) {
        TextView view = getView(viewId);
        view.setText(textRes);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableRes) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableRes);
        return this;
    }

    public ViewHolder loadImage(int viewId, String url) {
        return loadImage(viewId, url, 0);
    }

    /** Loads url into the image view; placeholderRes (0 = none) shows while loading, on error and for an empty url. */
    public ViewHolder loadImage(int viewId, String url, int placeholderRes) {
        ImageView view = getView(viewId);
        // An empty or null url never reaches Glide; the view shows the placeholder, or nothing
        // when placeholderRes is 0, so a reused row does not keep an older image.
        if (TextUtils.isEmpty(url)) {
            if (placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            } else {
                view.setImageDrawable(null);
            }
        } else if (placeholderRes != 0) {
            // The same resource is used both while loading and when the load fails.
            Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
        } else {
            Glide.with(context).load(url).into(view);
        }
        return this;
    }

    public ViewHolder setBackgroundUrl(int viewId, String url) {
        final View view = getView(viewId);
        if (!TextUtils.isEmpty(url)) {
            // The image is loaded into a custom target so it becomes the view's background instead
            // of an image drawable.
            Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    view.setBackground(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            });
        }
        return this;
    }

    public ViewHolder setScaleType(int viewId, ImageView.ScaleType scaleType) {
        ImageView view = getView(viewId);
        view.setScaleType(scaleType);
        return this;
    }

    /** Sets the view's width and height in px; a negative value keeps that dimension as it is. */
    public ViewHolder setSize(int viewId, int width, int height) {
        View view = getView(viewId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Negative values skip a dimension, so named constants with negative values such as
            // MATCH_PARENT or WRAP_CONTENT cannot be set through this method.
            if (width >= 0) {
                params.width = width;
            }
            if (height >= 0) {
                params.height = height;
            }
            // Setting the params again makes the view lay out with the new size.
            view.setLayoutParams(params);
        }
        return this;
    }

    public ViewHolder setViewHeight(int viewId, int height) {
        // Passing -1 as the width leaves it unchanged.
        return setSize(viewId, -1, height);
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /** Sets the listener on the whole row. */
    public ViewHolder setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }
}
