/*
 * A bottom, full-width dialog with four choices for closing an ad and an image that leads to a
 * paid membership screen. Each choice reports its String tag from the layout through
 * CloseAdListener. The image reports OPEN_VIP and opens the pay screen. All of these clicks
 * dismiss the dialog, and a dismiss request from the enclosing BottomDialogFrameLayout also closes
 * it.
 */
package com.calbera.pocketfitness.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.OnlineConfigManager;
import com.calbera.pocketfitness.widget.BottomDialogFrameLayout;

public class CloseAdDialog extends DialogAbstract implements View.OnClickListener, BottomDialogFrameLayout.DismissListener {

    /**
     * Value passed to closeAd when the membership image is clicked, kept apart from the item tags.
     */
    public static final String OPEN_VIP = "open_vip";
    private CloseAdListener listener;

    @Override
    void bindViews(View view) {
        BottomDialogFrameLayout dialogLayout = view.findViewById(R.id.bottomDialogLayout);
        dialogLayout.setDismissListener(this);
        ImageView openVip = view.findViewById(R.id.open_vip_img);
        // The image URL comes from online config; when it is empty, the layout's own image stays.
        String vipImg = OnlineConfigManager.getConfig().adVipImg;
        if (!TextUtils.isEmpty(vipImg)){
            Glide.with(view.getContext())
                    .load(vipImg)
                    .into(openVip);
        }
        openVip.setOnClickListener(this);
        view.findViewById(R.id.item0).setOnClickListener(this);
        view.findViewById(R.id.item1).setOnClickListener(this);
        view.findViewById(R.id.item2).setOnClickListener(this);
        view.findViewById(R.id.item3).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (v == null) {
            return;
        }

        int id = v.getId();

        switch (id) {
            case R.id.item0:
            case R.id.item1:
            case R.id.item2:
            case R.id.item3:
                Object tag = v.getTag();
                // A missing or non-String tag skips the callback, though the dialog still closes.
                if (tag != null && tag instanceof String) {
                    Log.d("jdoe", "tag : " + tag);
                    if (null != listener) {
                        listener.closeAd(String.valueOf(tag));
                    }
                }
                dismissAllowingStateLoss();
                break;
            case R.id.open_vip_img:
                if (null != listener) {
                    listener.closeAd(OPEN_VIP);
                }
                // The second argument names this dialog as the source of the navigation.
                AppRouter.navigateToPay(v.getContext(), "close_ad_dialog");
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Returns this for chaining; with no listener set, clicks still dismiss and the image still
     * opens the pay screen.
     */
    public CloseAdDialog setListener(CloseAdListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_close_ad;
    }

    public interface CloseAdListener {
        void closeAd(String desc);
    }

}
