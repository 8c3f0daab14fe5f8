package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.calbera.pocketfitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for creating image slideshow
 */
public class WkImageFlipper extends ViewFlipper {

    /**
     * Delay between automatic flips, in milliseconds. Touch swipes restart this timer.
     */
    private static final int FLIP_INTERVAL_MS = 5000;
    private float touchDownX;

    public interface OnDirectionChangeListener {
        void onNext(int position);
        void onPrevious(int position);
    }

    private OnDirectionChangeListener directionListener;

    private boolean singleSource = false;
    ImageFactory imageFactory;
    int currentSourceIndex;
    private List<String> sources;

    public WkImageFlipper(Context context) {
        super(context);
        init();
    }

    public WkImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(FLIP_INTERVAL_MS);
        currentSourceIndex = 0;
        sources = new ArrayList<>();
    }

    /**
     * Override touch events
     *
     * @param event motion event
     * @return true to consume event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view receiving the gesture, so ACTION_UP
        // arrives here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves, the parent may not take over the drag, so a horizontal
                // swipe is not lost to a scrolling container.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                // Zero means no press is pending. It is reset after each release, so a second UP
                // without a DOWN does nothing.
                if (touchDownX != 0) {
                    // Less than 10 px of horizontal travel counts as a tap, not a swipe.
                    if (Math.abs(touchDownX - event.getX()) < 10) {
                        performClick();
                    } else {
                        if (!singleSource) {
                            // Stopping and then restarting flipping resets the timer, so the next
                            // automatic flip comes a full interval after the swipe.
                            stopFlipping();
                            // A leftward swipe (finger ends left of where it started) advances,
                            // and a rightward one goes back.
                            if (touchDownX > event.getX()) {
                                showNext();
                            } else {
                                showPrevious();
                            }
                            startFlipping();
                        }
                    }
                    touchDownX = 0;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Dispatch touch events
     *
     * @param ev event
     * @return true when event is dispatched
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent is asked not to intercept on every event, even before onTouchEvent runs. The
        // request is released only on UP or CANCEL.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return current source
     */
    public int getCurrentSourceIndex() {
        return currentSourceIndex;
    }

    /**
     * Show next source
     */
    @Override
    public void showNext() {
        // The index must advance before the load, so the hidden view receives the new image before
        // it slides in. The listener also receives the new index.
        setSourceIndex(currentSourceIndex + 1);
        ImageView inactiveView = getInactiveView(currentSourceIndex);
        Glide.with(getContext()).load(sources.get(currentSourceIndex)).into(inactiveView);
        if (directionListener != null) {
            directionListener.onNext(currentSourceIndex);
        }
        setInAnimation(getContext(), R.anim.slide_in_from_right);
        setOutAnimation(getContext(), R.anim.slide_out_from_left);
        super.showNext();
    }

    /**
     * Show previous source
     */
    @Override
    public void showPrevious() {
        // Same order as showNext: step the index back, load into the hidden view, then flip.
        setSourceIndex(currentSourceIndex - 1);
        ImageView inactiveView = getInactiveView(currentSourceIndex);
        Glide.with(getContext()).load(sources.get(currentSourceIndex)).into(inactiveView);
        if (directionListener != null) {
            directionListener.onPrevious(currentSourceIndex);
        }
        setInAnimation(getContext(), R.anim.slide_in_from_left);
        setOutAnimation(getContext(), R.anim.slide_out_from_right);
        super.showPrevious();
    }

    /**
     * Slide to the next view without loading a new source
     */
    private void slideToNext() {
        if (directionListener != null) {
            directionListener.onNext(currentSourceIndex);
        }
        setInAnimation(getContext(), R.anim.slide_in_from_right);
        setOutAnimation(getContext(), R.anim.slide_out_from_left);
        super.showNext();
    }

    /**
     * Slide to the previous view without loading a new source
     */
    private void slideToPrevious() {
        if (directionListener != null) {
            directionListener.onPrevious(currentSourceIndex);
        }
        setInAnimation(getContext(), R.anim.slide_in_from_left);
        setOutAnimation(getContext(), R.anim.slide_out_from_right);
        super.showPrevious();
    }

    /**
     * Set new source index, wrapping around at both ends
     *
     * @param index new source
     */
    private void setSourceIndex(int index) {
        currentSourceIndex = index;
        // Wraps at both ends. With 3 sources, 3 becomes 0 and -1 becomes 2.
        if (index >= sources.size()) {
            currentSourceIndex = 0;
        } else if (index < 0) {
            currentSourceIndex = sources.size() - 1;
        }
    }

    /**
     * @param id unused
     * @return the image view that is not currently displayed
     */
    private ImageView getInactiveView(int id) {
        // Assumes exactly two children, the pair that setSources creates. Returns whichever one is
        // not displayed.
        return (ImageView) getChildAt(getDisplayedChild() == 0 ? 1 : 0);
    }

    /**
     * Create a new image view with fixed params
     *
     * @return new image view
     */
    private ImageView addImageView() {
        final ImageView imageView = imageFactory.makeView();
        // A factory view that already has params must carry FrameLayout.LayoutParams, or this cast
        // fails.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        addView(imageView, params);
        return imageView;
    }

    /**
     * Set custom image view factory
     *
     * @param factory interface for creating image views
     */
    public void setFactory(ImageFactory factory) {
        imageFactory = factory;
    }

    /**
     * Set new source list to slide through
     *
     * @param displayedImages list of new source to be displayed
     * @param isRefresh true to restart from the first source
     */
    public void setSources(List<String> displayedImages, boolean isRefresh) {
        // A null or empty list is ignored, and the previous sources and views stay as they are.
        if (displayedImages == null || displayedImages.isEmpty()) {
            return;
        }
        // The caller's list is kept as is, so later changes to it are seen here.
        sources = displayedImages;
        // A shorter list than before also restarts, as the old index may lie past its end.
        if (isRefresh || currentSourceIndex >= sources.size()) {
            currentSourceIndex = 0;
        }
        // The views are rebuilt as a fresh pair, and flipping alternates between these two.
        // setFactory must have been called first.
        removeAllViews();
        addImageView();
        addImageView();

        ImageView firstView = (ImageView) getChildAt(0);
        Glide.with(getContext()).load(sources.get(currentSourceIndex)).into(firstView);
        if (displayedImages.size() > 1) {
            singleSource = false;
            // Automatic flipping starts 2 seconds after the sources are set, and only when there
            // is more than one.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFlipping();
                }
            }, 2000);
        } else {
            singleSource = true;
        }

    }

    /**
     * Reload the current source into the first view
     *
     * @param position only used to check that it lies within the source list
     */
    public void setImagePosition(int position) {
        // Loads the image at currentSourceIndex, not at position, into the first child.
        if (sources != null && sources.size() > position) {
            ImageView firstView = (ImageView) getChildAt(0);
            firstView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getContext()).load(sources.get(currentSourceIndex)).placeholder(R.drawable.ic_default_lesson_image)
                    .error(R.drawable.ic_default_lesson_image).dontAnimate().centerCrop().priority(Priority.IMMEDIATE).into(firstView);
        }
    }

    /**
     * @param directionListener direction change listener
     */
    public void setOnDirectionChangeListener(OnDirectionChangeListener directionListener) {
        this.directionListener = directionListener;
    }

    // Factory interface for providing knowledge of how to create an image view to use for the flipper.
    public interface ImageFactory {
        ImageView makeView();
    }
}
