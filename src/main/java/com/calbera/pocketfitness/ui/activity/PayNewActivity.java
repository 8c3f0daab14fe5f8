/*
 * Shows a membership purchase screen and runs its WeChat payment round trip. onCreate binds the
 * views and calls loadPayModel, whose callback stores the model and calls renderPayModel to fill
 * the banner, a priority product card, one row for each further product, up to three feature slots
 * and an unlock panel. Tapping a product marks it selected and calls buyProduct, which requests a
 * WeChat order, keeps its trade number in outTradeNo and hands the request to WeChat. On the next
 * onResume after WXPayEntryActivity reports a finished payment, checkPayStatus asks the server
 * about that trade number and then clears it. While the screen lives, the display density is
 * overridden and is restored in onDestroy.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.Banner;
import com.calbera.pocketfitness.model.PayModel;
import com.calbera.pocketfitness.model.PayStatus;
import com.calbera.pocketfitness.model.WxOrder;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.velletia.wxapi.WXPayEntryActivity;
import com.velletia.wxapi.WxApiHelper;

import java.util.ArrayList;
import java.util.List;

public class PayNewActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int PAY_REQUEST_CODE = 103;

    private ImageView bannerBgView;

    private TextView bannerTitleView;

    private TextView bannerDescView;

    private TextView priorityTitleView;

    private TextView priorityDescView;

    private TextView priorityPriceView;

    private TextView priorityCycleView;

    private ImageView priorityOffIconView;

    private TextView priorityOffTextView;

    private ImageView priorityCornerView;

    private View vipLayout;

    private View priorityLayout;

    private View featureLayout;

    private LinearLayout otherPriceLayout;

    private TextView featureTitleView;

    /**
     * Stays null until fetchPayData succeeds, and loadPayModel fetches only while it is null or
     * empty.
     */
    private PayModel payModel = null;

    private TextView originPriceView;

    private ViewStub commentUnlockStub;

    /**
     * Holds the density captured before onCreate overrides it, so onDestroy can write it back.
     */
    private float originalDensity;

    /**
     * Holds the trade number of the order last sent to WeChat. A non-empty value makes onResume
     * run a status check, and checkPayStatus resets it to empty when that check completes.
     */
    private String outTradeNo;

    /**
     * renderPayModel refills this with the ids of every product after the first, and buyProduct
     * appends the chosen id when it is absent.
     */
    private List<String> productIds = new ArrayList<>();

    @Autowired(name = "next_page_uri")
    public String nextPageUri;

    @Autowired(name = "params_from_page")
    public String paramsFromPage;

    /**
     * Becomes true when a result arrives for the market request code.
     */
    private boolean needsPopup = false;

    /**
     * Lists the clickable product rows, the priority card first, for updateSelection to walk.
     * renderPayModel appends to it.
     */
    private List<ViewGroup> productViewGroups = new ArrayList<>();

    /**
     * The product rows and the unlock panel are wired up only later, once the fetch started at the
     * end of this method returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        originalDensity = displayMetrics.density;
        // Density is forced to screen width / 360 so layouts sized in dp fill the width, e.g.
        // 1080 px gives 3 and 1200 px gives 3.33. This must run before setContentView inflates the
        // layout. The change stays on the shared metrics object until onDestroy restores it.
        displayMetrics.density = displayMetrics.widthPixels / 360f;
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        setContentView(R.layout.act_new_pay_layout);
        bannerBgView = findViewById(R.id.new_pay_banner_bg);
        bannerTitleView = findViewById(R.id.new_pay_banner_title);
        bannerDescView = findViewById(R.id.new_pay_banner_desc);
        //初始三项结束===================================================
        priorityLayout = findViewById(R.id.new_pay_priority_layout);
        vipLayout = findViewById(R.id.new_pay_huangguan_layout);
        featureLayout = findViewById(R.id.new_pay_feature_layout);
        priorityTitleView = findViewById(R.id.new_pay_priority_title);
        priorityDescView = findViewById(R.id.new_pay_priority_desc);
        priorityPriceView = findViewById(R.id.new_pay_priority_price);
        priorityCycleView = findViewById(R.id.new_pay_priority_cycle);
        priorityOffIconView = findViewById(R.id.new_pay_priority_officon);
        priorityOffTextView = findViewById(R.id.new_pay_priority_offtxt);
        priorityCornerView = findViewById(R.id.new_pay_priority_corner);
        //VIP结束===================================================
        featureTitleView = findViewById(R.id.new_pay_feature_title_desc);
        otherPriceLayout = findViewById(R.id.new_pay_other_price_layout);
        findViewById(R.id.new_pay_toolbar_backImage).setOnClickListener(this);
        originPriceView = findViewById(R.id.new_pay_priority_origin_price);
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.open_protocol).setOnClickListener(this);
        // payModel is still null at this point, so this call always starts a network fetch.
        loadPayModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both a finished payment reported by WXPayEntryActivity and a stored trade number are
        // needed. Because the flag call comes first, it runs on every resume, even when outTradeNo
        // is empty.
        if (WXPayEntryActivity.consumePayFinished(getApplication()) && !TextUtils.isEmpty(outTradeNo)) {
            checkPayStatus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event label is the class's simple name, with "_from_" and the source page added when
        // one was passed. For example, params_from_page "home" gives PayNewActivity_from_home.
        String key = getClass().getSimpleName();
        if (!TextUtils.isEmpty(paramsFromPage)) {
            key = key + "_from_" + paramsFromPage;
        }
        UmengStatistics.getInstance().logEventWithLabel("STAT_PAGE_START", key);
        UmengStatistics.getInstance().logEvent("PAGE_PAY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // This puts back the density that onCreate replaced, so the per-width value does not carry
        // over to other screens.
        displayMetrics.density = originalDensity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UmengStatistics.getInstance().logEvent("STAT_PAY_BACK_PRESS");
    }

    /**
     * 拉取支付数据
     */
    private void loadPayModel() {
        // A model that is already loaded and not empty is kept, and no request is made.
        if (payModel == null || payModel.isEmpty()) {
            ApiClient.getInstance().fetchPayData(new ResultCallback<PayModel>() {
                @Override
                public void onSuccess(PayModel model) {
                    // The model is stored before rendering, because renderPayModel reads the field
                    // and not the callback argument.
                    payModel = model;
                    renderPayModel();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * 购买产品
     *
     * @param product 产品信息
     */
    private void buyProduct(final PayModel.Product product) {
        // When the user is not logged in, this stops with a toast before any analytics event or
        // order request.
        if (!UserPrefs.isLoggedIn(this)) {
            Toast.makeText(this, "暂未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // The contains check keeps each product id in the list once, even after repeated taps.
        if (!productIds.contains(product.product_id)) {
            productIds.add(product.product_id);
        }

        GradeDialogManager.getInstance().canShowGrade(this, 10);
        UmengStatistics.getInstance().logEventWithLabel("STAT_PAY_BUY_CLICK", product.period);
        ApiClient.getInstance().fetchWxOrder(product.product_id, new ResultCallback<WxOrder>() {
            @Override
            public void onSuccess(WxOrder order) {
                PayReq req = WxApiHelper.buildPayReq(order);
                // A null request means the order could not be turned into a WeChat pay request. In
                // that case outTradeNo stays unchanged and nothing is sent.
                if (req != null) {
                    // The trade number is stored before the request is sent, so the onResume that
                    // follows the return from WeChat can find the order.
                    outTradeNo = order.outTradeNo;
                    WxApiHelper.sendPayRequest(PayNewActivity.this, req);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.d("jdoe", String.valueOf(e.getMessage()));
            }
        });
    }

    private void checkPayStatus() {
        // The query is keyed by the logged-in uid and the stored trade number.
        ApiClient.getInstance().fetchWxPayStatus(UserPrefs.getUid(this), outTradeNo, new ResultCallback<PayStatus>() {
            @Override
            public void onSuccess(PayStatus payStatus) {
                if (payStatus != null) {
                    // On success, the user is marked formal (1) with the server's VIP end time and
                    // the screen closes. A failed status keeps the screen open with a retry toast,
                    // and a null status does nothing.
                    if (payStatus.success) {
                        UserPrefs.setFormal(PayNewActivity.this, 1);
                        UserPrefs.setVipOverTime(PayNewActivity.this, payStatus.overTime);
                        PayNewActivity.this.finish();
                    } else {
                        Toast.makeText(PayNewActivity.this, "支付失败,请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Clearing the number makes later resumes skip checkPayStatus until buyProduct
                // stores a new order.
                outTradeNo = "";
                Log.d("jdoe", "check pay status onCompleted");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the market review request code is acted on, and every result still reaches super.
        if (requestCode == GradeDialogManager.REQUEST_CODE_MARKET) {
            Log.d("JohnDoe", "need popup dialog here.");
            needsPopup = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, such as the one in
        // closeWithNextPage, read the newest extras.
        setIntent(intent);
    }

    private String formatText(String text) {
        // This turns the two characters backslash and n in server text into a real line break. For
        // example, a title "Go\nPro" written with a literal backslash is shown on two lines.
        return text.replace("\\n", "\n");
    }

    /**
     * Runs from the fetch callback. Optional sections are filled and shown only when their data is
     * present. Product rows are built from index 1 on, so a list with one product adds no rows.
     */
    private void renderPayModel() {
        Banner banner = payModel.getBanner();
        if (banner != null) {
            if (!TextUtils.isEmpty(banner.img)) {
                // The same default image is used while loading, for a null URL and on a load
                // error.
                com.bumptech.glide.Glide.with(this).load(banner.img)
                        .placeholder(R.drawable.new_pay_default_image)
                        .fallback(R.drawable.new_pay_default_image)
                        .error(R.drawable.new_pay_default_image)
                        .into(bannerBgView);
            }
            bannerTitleView.setText(formatText(banner.title));
            bannerDescView.setText(banner.tips);
        }
        PayModel.Product priorityProduct = payModel.getPriorityProduct();
        if (priorityProduct != null) {
            priorityTitleView.setText(priorityProduct.title);
            priorityDescView.setText(priorityProduct.desc);
            priorityCycleView.setText(priorityProduct.period);
            priorityPriceView.setText("¥" + priorityProduct.price);
            // The struck-through original price shows only when it is above zero. Zero or a
            // negative value hides it.
            if (priorityProduct.displayPrice > 0.0) {
                originPriceView.setText("¥" + priorityProduct.displayPrice);
                originPriceView.setVisibility(View.VISIBLE);
            } else {
                originPriceView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(priorityProduct.cornerImage)) {
                // Only the top-left corner is rounded, with a 6 dp radius and a margin of 0.
                jp.wasabeef.glide.transformations.RoundedCornersTransformation topLeftCorner = new jp.wasabeef.glide.transformations.RoundedCornersTransformation(this, DisplayUtils.dpToPx(this, 6.0F), 0, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP_LEFT);
                com.bumptech.glide.Glide.with(this).load(priorityProduct.cornerImage).bitmapTransform(topLeftCorner).into(priorityCornerView);
                priorityCornerView.setVisibility(View.VISIBLE);
            } else {
                priorityCornerView.setVisibility(View.GONE);
            }
            // 优惠标签
            com.bumptech.glide.Glide.with(this).load(priorityProduct.offIcon)
                    .fallback(R.drawable.new_pay_youhui_icon)
                    .error(R.drawable.new_pay_youhui_icon)
                    .into(priorityOffIconView);
            priorityOffTextView.setText(priorityProduct.offContent);
            // The tag carries the product, so onClick can buy it without looking it up.
            priorityLayout.setTag(priorityProduct);
            priorityLayout.setOnClickListener(this);
            priorityLayout.setVisibility(View.VISIBLE);
            productViewGroups.add((ViewGroup) priorityLayout);
        }

        if (payModel.products != null && payModel.products.size() > 1) {
            // Old rows are removed and productIds is refilled, so rendering a second time does not
            // duplicate rows or ids.
            otherPriceLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            productIds.clear();
            for (int i = 1; i < payModel.products.size(); i++) {
                PayModel.Product item = payModel.products.get(i);
                productIds.add(item.product_id);
                View normalLayout = inflater.inflate(R.layout.item_new_pay_other_price_layout, null);
                View normalPriceLayout = normalLayout.findViewById(R.id.pay_normal_layout);
                TextView title = normalLayout.findViewById(R.id.pay_normal_title);
                TextView tips = normalLayout.findViewById(R.id.pay_normal_desc);
                TextView price = normalLayout.findViewById(R.id.pay_normal_price);
                TextView scop = normalLayout.findViewById(R.id.pay_normal_scope);
                // The tag and the listener go on the inner pay_normal_layout, because onClick
                // matches that id and not the inflated root.
                normalPriceLayout.setTag(item);
                normalPriceLayout.setOnClickListener(this);

                // The inner layout is registered, and it is the same view that onClick passes to
                // updateSelection.
                productViewGroups.add((ViewGroup) normalPriceLayout);

                title.setText(item.title);
                tips.setText(item.desc);
                price.setText("¥" + item.price);
                scop.setText(item.period);
                otherPriceLayout.addView(normalLayout);
            }
        }
        PayModel.Feature feature = payModel.feature;
        if (feature != null) {
            featureTitleView.setText(feature.title);
            vipLayout.setVisibility(View.VISIBLE);
            featureLayout.setVisibility(View.VISIBLE);
            if (feature.list != null && !feature.list.isEmpty()) {
                // There are three fixed slots. Features beyond the third are ignored, and unused
                // slots become INVISIBLE so the layout keeps their space. A null or empty list
                // leaves all three slots as the layout defines them.
                View item0 = findViewById(R.id.new_pay_feature_item_layout0);
                View item1 = findViewById(R.id.new_pay_feature_item_layout1);
                View item2 = findViewById(R.id.new_pay_feature_item_layout2);
                if (feature.list.size() > 0) {
                    bindFeatureItem(item0, feature.list.get(0));
                    item0.setVisibility(View.VISIBLE);
                } else {
                    item0.setVisibility(View.INVISIBLE);
                }
                if (feature.list.size() > 1) {
                    bindFeatureItem(item1, feature.list.get(1));
                    item1.setVisibility(View.VISIBLE);
                } else {
                    item1.setVisibility(View.INVISIBLE);
                }
                if (feature.list.size() > 2) {
                    bindFeatureItem(item2, feature.list.get(2));
                    item2.setVisibility(View.VISIBLE);
                } else {
                    item2.setVisibility(View.INVISIBLE);
                }
            }
        }
        PayModel.Unlock unlockData = payModel.getCommentUnlockData();
        if (unlockData != null) {
            commentUnlockStub = findViewById(R.id.stub_comment_unlock);
            RelativeLayout commentUnlockRoot = findViewById(R.id.rl_comment_unlock_root);
            // A tap on this root goes to onClick, which opens the market comment flow.
            commentUnlockRoot.setOnClickListener(this);
            TextView commentUnlockTitle = findViewById(R.id.tv_title);
            commentUnlockTitle.setText(unlockData.title);
            TextView commentUnlockDesc = findViewById(R.id.btn_action);
            commentUnlockDesc.setText(unlockData.desc);
            TextView commentUnlockContent = findViewById(R.id.tv_content);
            commentUnlockContent.setText(unlockData.content);
        }

    }

    /**
     * A null item or null data leaves the slot unchanged. Only the content text goes through
     * formatText, not the title.
     */
    private void bindFeatureItem(View item, PayModel.Unlock unlock) {
        if (unlock == null || item == null) {
            return;
        }
        ImageView img = item.findViewById(R.id.new_pay_feature_item_image);
        TextView title = item.findViewById(R.id.new_pay_feature_item_title);
        TextView desc = item.findViewById(R.id.new_pay_feature_item_desc);
        com.bumptech.glide.Glide.with(this).load(unlock.icon).into(img);
        title.setText(unlock.title);
        desc.setText(formatText(unlock.content));
    }
    
    /**
     * Selects the target row and its direct TextView children, and clears every other registered
     * row, so only one choice looks selected. TextViews nested deeper than one level are not
     * changed.
     */
    private void updateSelection(View target) {
        for (ViewGroup viewGroup : productViewGroups) {
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View subView = viewGroup.getChildAt(i);
                if (subView instanceof TextView) {
                    subView.setSelected(viewGroup == target);
                }
            }
            viewGroup.setSelected(viewGroup == target);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both product ids share this branch, and each row's tag holds the Product set in
            // renderPayModel.
            case R.id.new_pay_priority_layout:
            case R.id.pay_normal_layout:
                UmengStatistics.getInstance().logEvent("MEMBER_PRICE_BUTTON_CLICK");
                updateSelection(v);
                PayModel.Product item = (PayModel.Product) v.getTag();
                // The retry flag is reset before every purchase started by a tap.
                item.isRetry = false;
                buyProduct(item);
                break;
            case R.id.rl_comment_unlock_root:
                GradeDialogManager.launchCommentMarket(this);
                UmengStatistics.getInstance().logEvent("ACT_PAY_COMMENT_UNLOCK");
                break;
            case R.id.new_pay_toolbar_backImage:
                onBackPressed();
                break;
            case R.id.open_protocol:
                AppRouter.openMemberAgreement(this);
                UmengStatistics.getInstance().logEvent("MEMBER_USER_SERVICE");
                break;
        }

    }

    private void handleProductClick(PayModel.Product item) {
    }

    public void closeWithNextPage() {
        // Navigates to the "next_page_uri" extra of the current intent when it is present, then
        // always finishes.
        Intent intent= this.getIntent();
        if (intent.hasExtra("next_page_uri")) {
            String url=intent.getStringExtra("next_page_uri");
            AppRouter.navigateToUrl(this,url);
        }
        finish();
    }
}
