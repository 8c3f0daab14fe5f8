/*
 * Shows a dialog with two levels in one view: a banner, a text and two buttons. OK on the first
 * level flips the card to show second-level content. The chained setters write banner, text and
 * button labels for both levels into the arguments bundle, and keep the click callbacks in fields.
 * onCreateView fills the views from the first-level keys. The step field then decides what each
 * click does: it logs an analytics event, calls the matching callback, and either flips to the
 * second level or dismisses.
 */
package com.calbera.pocketfitness.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;

/**
 * 两级对话框：第一级点击确定后翻转显示第二级内容；
 */

public class TwoLevelDialog extends FitBaseDialog implements View.OnClickListener {

    /**
     * These are bundle keys for the first level; the ARG_SECOND_* keys below hold the same items
     * for the second level.
     */
    public static final String ARG_FIRST_BANNER = "ARG_FIRST_BANNER"; // banner 图片资源
    public static final String ARG_FIRST_CONTENT = "ARG_FIRST_CONTENT"; // 内容
    public static final String ARG_FIRST_OK = "ARG_FIRST_OK";
    public static final String ARG_FIRST_CANCEL = "ARG_FIRST_CANCEL";

    public static final String ARG_SECOND_BANNER = "ARG_SECOND_BANNER"; // banner 图片资源
    public static final String ARG_SECOND_CONTENT = "ARG_SECOND_CONTENT"; // 内容
    public static final String ARG_SECOND_OK = "ARG_SECOND_OK";
    public static final String ARG_SECOND_CANCEL = "ARG_SECOND_CANCEL";

    /**
     * Holds STATE_FIRST until the first OK press, then STATE_SECOND.
     */
    private int step = 1;
    private final static int STATE_FIRST= 1;
    private final static int STATE_SECOND = 2;

    private View contentView;
    private ImageView bannerImage;
    private TextView contentText;
    private TextView cancelButton;
    private TextView okButton;

    private View.OnClickListener firstOkListener;
    private View.OnClickListener secondOkListener;
    private View.OnClickListener cancelListener;

    /**
     * Creates an empty bundle so the setters below have somewhere to write; they call
     * getArguments() directly and so rely on the bundle made here.
     */
    public static TwoLevelDialog newInstance() {
        TwoLevelDialog fragment = new TwoLevelDialog();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TwoLevelDialog setFirstBanner(@DrawableRes int resId) {
        getArguments().putInt(ARG_FIRST_BANNER, resId);
        return this;
    }

    public TwoLevelDialog setFirstContent(String content) {
        getArguments().putString(ARG_FIRST_CONTENT, content);
        return this;
    }

    /**
     * Both labels are stored together and read back by onCreateView for the first level.
     */
    public TwoLevelDialog setFirstButtons(String okButton, String cancelButton) {
        Bundle args = getArguments();
        args.putString(ARG_FIRST_OK, okButton);
        args.putString(ARG_FIRST_CANCEL, cancelButton);
        return this;
    }

    public TwoLevelDialog setSecondBanner(@DrawableRes int resId) {
        getArguments().putInt(ARG_SECOND_BANNER, resId);
        return this;
    }

    public TwoLevelDialog setSecondContent(String content) {
        getArguments().putString(ARG_SECOND_CONTENT, content);
        return this;
    }

    public TwoLevelDialog setSecondButtons(String okButton, String cancelButton) {
        Bundle args = getArguments();
        args.putString(ARG_SECOND_OK, okButton);
        args.putString(ARG_SECOND_CANCEL, cancelButton);
        return this;
    }

    public TwoLevelDialog setFirstOkListener(View.OnClickListener listener) {
        firstOkListener = listener;
        return this;
    }

    public TwoLevelDialog setSecondOkListener(View.OnClickListener listener) {
        secondOkListener = listener;
        return this;
    }

    public TwoLevelDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_two_level_layout, container, false);
        // Kept so the flip can measure and animate the whole layout.
        contentView = v;
        Bundle args = getArguments();

        bannerImage = v.findViewById(R.id.twolevel_title_image_URL);
        contentText = v.findViewById(R.id.twolevel_dialog_content);
        cancelButton = v.findViewById(R.id.twolevel_dialog_cancel);
        okButton = v.findViewById(R.id.twolevel_dialog_ok);

        // getInt returns 0 for a key that was never set, so with no banner the image from the
        // layout stays in place.
        int bannerRes = args.getInt(ARG_FIRST_BANNER);
        if (bannerRes > 0) {
            bannerImage.setImageResource(bannerRes);
        }
        contentText.setText(args.getString(ARG_FIRST_CONTENT));
        cancelButton.setText(args.getString(ARG_FIRST_CANCEL));
        okButton.setText(args.getString(ARG_FIRST_OK));

        okButton.setOnClickListener(this);
        okButton.setSelected(true);
        cancelButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // The same two buttons serve both levels, and step decides which event name is logged and
        // which callback runs.
        int clicked = v.getId();
        if (clicked == R.id.twolevel_dialog_cancel) {
            if (step == STATE_FIRST) {
                UmengStatistics.getInstance().logEvent("MAIN_RATE_DIALOG_CANCEL_CLICK_1");
            } else if (step == STATE_SECOND) {
                UmengStatistics.getInstance().logEvent("MAIN_RATE_DIALOG_CANCEL_CLICK_2");
            }

            // Cancel at either level runs the shared cancel callback and then closes the dialog.
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismissAllowingStateLoss();
        } else if (clicked == R.id.twolevel_dialog_ok) {
            // The first OK does not close the dialog; it starts the flip and moves step to the
            // second level, and the second-level text is put in by the animation callback.
            if (step == STATE_FIRST) {
                UmengStatistics.getInstance().logEvent("MAIN_RATE_DIALOG_OK_CLICK_1");
                if (firstOkListener != null) {
                    firstOkListener.onClick(v);
                }
                playFlipAnimation();
                step = STATE_SECOND;
            } else if (step == STATE_SECOND) {
                UmengStatistics.getInstance().logEvent("MAIN_RATE_DIALOG_OK_CLICK_2");
                // The second OK runs its own callback and then closes the dialog.
                if (secondOkListener != null) {
                    secondOkListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Swaps the second-level arguments into the same views. The banner rule is the same: a missing
     * or zero second banner leaves the first banner showing.
     */
    private void showSecondLevel() {
        Bundle args = getArguments();
        int bannerRes = args.getInt(ARG_SECOND_BANNER);
        if (bannerRes > 0) {
            bannerImage.setImageResource(bannerRes);
        }
        contentText.setText(args.getString(ARG_SECOND_CONTENT));
        cancelButton.setText(args.getString(ARG_SECOND_CANCEL));
        okButton.setText(args.getString(ARG_SECOND_OK));
    }


    /** 点击ok的时候 做一个动画；
     * 做一个翻转的动画；
     */
    private void playFlipAnimation() {
        // The pivot is the middle of the layout, read at click time when the view already has its
        // size.
        final float centerX = contentView.getWidth() / 2.0f;
        final float centerY = contentView.getHeight() / 2.0f;
        // The card shrinks to 85% at the turn, so it seems to move away while it is edge-on.
        final float scaleFactor = 0.85f;

        /** 翻转动画和缩放动画 */
        AnimationSet firstHalf = new AnimationSet(true);
        // AnimationSet(true) makes both child animations share the set's accelerating
        // interpolator; fillAfter keeps the final transform on the view.
        firstHalf.setDuration(360);
        firstHalf.setFillAfter(true);

        firstHalf.setInterpolator(new AccelerateInterpolator());

        // First half part
        FlipAnimation flipAnimation1 = new FlipAnimation(getActivity(), 0, 90, centerX, centerY);
        // Turns from 0 to 90 degrees, ending edge-on, while the scale runs from 1.0 to 0.85 at the
        // same time.
        flipAnimation1.setDuration(180);
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, centerX, centerY);
        scaleAnimation1.setDuration(180);

        firstHalf.addAnimation(flipAnimation1);
        firstHalf.addAnimation(scaleAnimation1);

        // Second half part
        AnimationSet secondHalf = new AnimationSet(true);
        secondHalf.setDuration(360);
        secondHalf.setFillAfter(true);
        secondHalf.setInterpolator(new AccelerateInterpolator());
        // Starts at -90 so the new face appears edge-on from the other side, then turns flat while
        // it grows back to full size.
        FlipAnimation flipAnimation2 = new FlipAnimation(getActivity(), -90, 0, centerX, centerY);
        flipAnimation2.setDuration(180);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(scaleFactor, 1.0f, scaleFactor, 1.0f, centerX, centerY);
        scaleAnimation2.setDuration(180);
        secondHalf.addAnimation(flipAnimation2);
        secondHalf.addAnimation(scaleAnimation2);

        // The content swap waits until the first rotation ends, when the card is edge-on and the
        // change is hidden; then the second half starts on the same view.
        flipAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSecondLevel();
                contentView.startAnimation(secondHalf);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only the first half starts here; the listener above chains the second half.
        contentView.startAnimation(firstHalf);
    }
}
