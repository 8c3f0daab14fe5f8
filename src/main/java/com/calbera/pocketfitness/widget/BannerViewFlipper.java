/*
 * Rotates through a list of banner items while owning only two child views. setBanners rebuilds
 * both children through the ViewFactory, binds the current item into the first one, and starts
 * auto-flipping after a delay when there is more than one item. On each flip the wrapping index
 * moves first, then that item is bound into the hidden child, and only then does ViewFlipper
 * switch to it, so two views can serve any number of items. Horizontal swipes flip by hand and
 * short taps become clicks. setFactory has to be called before setBanners.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.PaymentModel;

import java.util.ArrayList;
import java.util.List;

public class BannerViewFlipper extends ViewFlipper {
    private final static int FLIP_INTERVAL_MS = 5000;//flipper切换时间

    /**
     * Items to show, starting as an empty list; setBanners ignores null or empty input, so a
     * non-empty list is only ever replaced by another non-empty one.
     */
    private List<PaymentModel.BannerModel> banners;
    /**
     * Source of the two child views; setBanners calls it twice on each rebuild.
     */
    private ViewFactory factory;
    /**
     * setCurrentIndex wraps this, so after any flip it stays within 0 to size-1.
     */
    private int currentIndex = 0;//切换到显示view的index
    private float touchStartX = 0;//点击初始x值
    /**
     * Set when a one-item list is loaded, so that swipes do not flip to the same item.
     */
    private boolean singleItem = false;

    public BannerViewFlipper(Context context) {
        super(context);
        init();
    }

    public BannerViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(FLIP_INTERVAL_MS);
        currentIndex = 0;
        banners = new ArrayList<>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 保存触摸的x坐标
                touchStartX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                if (touchStartX != 0) {
                    // A finger travel under 10 pixels counts as a tap: for example, down at x=200
                    // and up at x=195 gives 5, so it becomes a click; up at x=120 gives 80, and
                    // because the finger moved left this shows the next item.
                    if (Math.abs(touchStartX - event.getX()) < 10) {
                        performClick();
                    } else {
                        if (!singleItem) {
                            // The timer is stopped and restarted around the manual flip, so the
                            // next automatic flip comes a full interval after the swipe.
                            stopFlipping();
                            if (touchStartX > event.getX()) {
                                showNext();
                            } else {
                                showPrevious();
                            }
                            startFlipping();
                        }
                    }

                    touchStartX = 0;
                }

                // 允许父布局拦截Touch事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // 禁止父布局拦截Touch事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);

            default:
                break;

        }

        // Returning true also consumes ACTION_DOWN, which is what keeps the later move and up
        // events coming to this view.
        return true;
    }

    /**
     * This runs on every event, including the down, so a scrolling parent cannot take the gesture
     * before onTouchEvent sees it; only up and cancel give interception back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 禁止父布局拦截Touch事件
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * This is the position in the banner list, not the index of the displayed child.
     */
    public int getCurrentSourceIndex() {
        return currentIndex;
    }

    @Override
    public void showNext() {
        // The order matters: index, then bind, then flip. The incoming child already holds the new
        // item when it appears.
        setCurrentIndex(currentIndex + 1);
        updateCurrentView();
        super.showNext();
    }

    /**
     * Fills the hidden child with banners[currentIndex]. Views that lack img, tvTitle or tvDesc
     * are simply skipped, and the list must be non-empty.
     */
    private void updateCurrentView() {
        View currentView = getPositionView();
        if (currentView != null) {
            ImageView iv = currentView.findViewById(R.id.img);
            TextView tvTitle = currentView.findViewById(R.id.tvTitle);
            TextView tvDesc = currentView.findViewById(R.id.tvDesc);
            PaymentModel.BannerModel bannerModel = banners.get(currentIndex);

            if (iv != null) {
                Glide.with(getContext())
                        .load(bannerModel.getImg())
                        .into(iv);
            }
            if (tvTitle != null)
                tvTitle.setText(bannerModel.getTitle());
            if (tvDesc != null)
                tvDesc.setText(bannerModel.getTips());
        }
    }

    @Override
    public void showPrevious() {
        setCurrentIndex(currentIndex - 1);
        updateCurrentView();
        super.showPrevious();
    }

    private void setCurrentIndex(int index) {
        // Wraps at both ends: with 3 items, 3 becomes 0 and -1 becomes 2.
        currentIndex = index;

        if (index >= banners.size()) {
            currentIndex = 0;
        } else if (index < 0) {
            currentIndex = banners.size() - 1;
        }
    }

    private View getPositionView() {
        // With exactly two children, the hidden one is the other one: displayed 0 gives 1, and
        // displayed 1 gives 0.
        int position = getDisplayedChild() == 0 ? 1 : 0;
        return getChildAt(position);
    }

    private void addBannerView() {
        addView(factory.createView());
    }

    public void setFactory(ViewFactory factory) {
        this.factory = factory;
    }

    public void setBanners(List<PaymentModel.BannerModel> banners, boolean isRefresh) {
        if (banners == null || banners.isEmpty()) return;
        this.banners = banners;
        // Without a refresh the previous position is kept and used to index the new list.
        if (isRefresh) currentIndex = 0;

        // After the rebuild child 0 is the displayed one, which is why the current item is bound
        // straight into it below.
        removeAllViews();
        addBannerView();
        addBannerView();

        View view = getChildAt(0);
        ImageView iv = view.findViewById(R.id.img);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvDesc = view.findViewById(R.id.tvDesc);
        PaymentModel.BannerModel bannerModel = this.banners.get(currentIndex);
        if (iv != null) {
            Glide.with(getContext())
                    .load(bannerModel.getImg())
                    .into(iv);
        }
        if (tvTitle != null)
            tvTitle.setText(bannerModel.getTitle());
        if (tvDesc != null)
            tvDesc.setText(bannerModel.getTips());
        // Flipping begins 2000 ms after loading; from then on each step follows FLIP_INTERVAL_MS.
        if (this.banners.size() > 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFlipping();
                }
            }, 2000L);
        } else {
            singleItem = true;
        }
    }

    /**
     * Binds item pos into the hidden child, so it appears at the next forward or backward flip
     * rather than at once.
     */
    public void setImagePosition(int pos) {
        if (banners != null && banners.size() > pos) {
            currentIndex = pos;
            updateCurrentView();
        }
    }

    /**
     * Each call must return a new view; ids img, tvTitle and tvDesc in that view are filled when
     * they are present.
     */
    public interface ViewFactory {
        View createView();
    }
}
