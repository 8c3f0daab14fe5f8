/*
 * Shows the privacy consent dialog, choosing in bindViews between the full statement and the
 * refusal prompt according to refused. Both variants end with the same policy paragraph from
 * buildPolicyText, which has two tappable pieces that open legal pages under api_base_url in
 * SimpleWebViewbActivity. A click on any non-null view runs okListener for the ok id or
 * cancelListener for the cancel id, then dismisses. refused must be set before the views are
 * bound, because bindViews reads it only then.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.ui.activity.SimpleWebViewbActivity;

/**
 * 应用隐私政策
 */
public class PrivacyDialog extends NormalDialog {
    /**
     * False shows the full statement; true shows the refusal message. Changing it after binding
     * does not change the displayed text.
     */
    public boolean refused;

    @Override
    void bindViews(View view) {
        super.bindViews(view);

        if (!refused) {
            showPrivacyContent(buildPolicyText());
        }
        else {
            showRefuseContent(buildPolicyText());
        }
    }

    /**
     * Concatenates parts 6, 2, 3 and 4 in that order, all drawn at 10 dp. Parts 2 and 4 are
     * tappable, coloured with btn_select_press and not underlined. Each call builds a new builder.
     */
    private SpannableStringBuilder buildPolicyText() {
        String part2Text = getString(R.string.txt_privacy_service_part2);
        String part3Text = getString(R.string.txt_privacy_service_part3);
        String part4Text = getString(R.string.txt_privacy_service_part4);
        String part6Text = getString(R.string.txt_privacy_service_part6);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString part2TextSpan = new SpannableString(part2Text);
        part2TextSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The link can be tapped after the fragment has detached; getActivity is then null
                // and the tap does nothing.
                if (getActivity() != null)
                    SimpleWebViewbActivity.start(getActivity(), getString(R.string.api_base_url) + "legal/service.html", "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces ClickableSpan's default drawing without calling super, so the link
                // colour and underline are not applied. The text colour comes from the
                // ForegroundColorSpan set below.
                ds.setUnderlineText(false);
            }
        },0, part2Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        part2TextSpan.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.btn_select_press)), 0, part2Text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second argument true makes 10 a dip value, so the text size follows screen density
        // rather than raw pixels.
        part2TextSpan.setSpan(new AbsoluteSizeSpan(10, true), 0, part2Text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString part4TextSpan = new SpannableString(part4Text);
        part4TextSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the privacy page. It has the same detached-fragment guard as the service
                // link.
                if (getActivity() != null)
                    SimpleWebViewbActivity.start(getActivity(), getString(R.string.api_base_url) + "legal/privacy.html", "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, part4Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        part4TextSpan.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.btn_select_press)), 0, part4Text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        part4TextSpan.setSpan(new AbsoluteSizeSpan(10, true), 0, part4Text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString part6TextSpan = new SpannableString(part6Text);
        // Parts 6 and 3 carry only the size span, so they are plain text at 10 dp between the two
        // links.
        part6TextSpan.setSpan(new AbsoluteSizeSpan(10, true), 0, part6Text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString part3TextSpan = new SpannableString(part3Text);
        part3TextSpan.setSpan(new AbsoluteSizeSpan(10, true), 0, part3Text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 最终隐私文字
        builder.append(part6TextSpan).append(part2TextSpan).append(part3TextSpan).append(part4TextSpan);
        // The returned builder is appended into the caller's own builder, which becomes the
        // dialog's content.
        return builder;
    }

    private void showPrivacyContent(SpannableStringBuilder policyBuilder) {
        this.titleView.setText(R.string.user_privacy_protection_statement);
        // Selected state marks the agree button as the emphasised one for its background or text
        // state lists.
        this.okButton.setSelected(true);
        // 概要，不带链接
        String part1Text = getString(R.string.txt_privacy_service_part1);
        String part5Text = getString(R.string.txt_privacy_service_part5);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The summary lines (parts 1 and 5) have no spans, and each is followed by a newline
        // before the policy paragraph.
        builder.append(part1Text).append("\n").append(part5Text).append("\n").append(policyBuilder);

        this.contentView.setText(builder);
        // The ClickableSpan onClick callbacks fire only when a LinkMovementMethod is installed;
        // without it the links would not respond to taps.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from flashing a coloured background.
        this.contentView.setHighlightColor(Color.TRANSPARENT);
        this.okButton.setText(R.string.txt_privacy_service_agree);
        this.cancelButton.setText(R.string.txt_privacy_service_disagree);
    }

    /**
     * Uses a different title and message with the same agree and disagree labels. The highlight
     * colour is not set here, so the default link highlight shows on tap.
     */
    private void showRefuseContent(SpannableStringBuilder policyBuilder) {
        this.titleView.setText(R.string.refuse_privacy_dialog_title);
        this.okButton.setSelected(true);
        this.okButton.setText(R.string.txt_privacy_service_agree);
        this.cancelButton.setText(R.string.txt_privacy_service_disagree);

        String presetText = getString(R.string.refuse_privacy_dialog_msg);
        SpannableString part1TextSpan = new SpannableString(presetText);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(part1TextSpan).append("\n").append(policyBuilder);

        this.contentView.setText(builder);
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The listeners are optional. A click on either id, or on any other non-null view, still ends
     * in dismissal.
     */
    @Override public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.dialog_ok) {
                if (okListener != null) {
                    okListener.action();
                }
            }
            else if (v.getId() == R.id.dialog_cancel) {
                if (cancelListener != null) cancelListener.action();
            }
            // Allowing state loss keeps dismissal from throwing when the host's state has already
            // been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override int getLayoutId() {
        return R.layout.dialog_privacy;
    }
}
