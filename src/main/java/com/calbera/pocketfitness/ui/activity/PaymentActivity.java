/*
 * Runs a membership purchase screen: it fetches one PaymentModel, turns it into section rows
 * (banner, tips, products, features) for a multi-type RecyclerView, and mirrors the chosen product
 * into a fixed price bar. The pay button asks the server for a WeChat order for the chosen
 * product, remembers its outTradeNo and sends a PayReq through WxApiHelper. When the activity
 * resumes and WXPayEntryActivity reports a finished payment, checkPayStatus asks the server for
 * the result and, on success, stores the VIP state and closes. selectedIndex is shared state: taps
 * in the product row change it, and the price bar, product images and agreement links all read it
 * through getSelectedProduct.
 */
package com.calbera.pocketfitness.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.PayStatus;
import com.calbera.pocketfitness.model.PaymentModel;
import com.calbera.pocketfitness.model.WxOrder;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.utils.ViewBackgroundTargetFactory;
import com.calbera.pocketfitness.widget.BannerViewFlipper;
import com.calbera.pocketfitness.widget.recycler.ItemViewDelegate;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;
import com.calbera.pocketfitness.widget.switcher.AutoTextSwitcher;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.velletia.wxapi.WXPayEntryActivity;
import com.velletia.wxapi.WxApiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this screen with ARouter under "/app/pay"; extras is an integer ARouter attaches to
 * the route for interceptors to inspect.
 */
@Route(path = "/app/pay", extras = 1)
public class PaymentActivity extends FitBaseActivity {

    /**
     * Written by PaymentActivity$$ARouter$$Autowired.inject, which assigns the field directly, so
     * it has to stay non-private; onStart appends it to the page-start analytics label.
     */
    @Autowired(name = "params_from_page") public String fromPage;

    private RecyclerView recyclerView;

    /**
     * Stays null until the first successful fetch; loadPaymentData only requests data while it is
     * null, so once loaded the page is never refetched.
     */
    private PaymentModel payment = null;
    private ContentAdapter adapter;
    private LoadStateSwitcher loadingController;

    private FrameLayout priceLayout;
    private TextView priceUnitText;
    private TextView priceText;
    private TextView originalPriceUnitText;
    private TextView originalPriceText;
    private TextView descText;
    private ImageView discountIcon;
    private TextView discountText;
    private FrameLayout discountLayout;
    private FrameLayout originalPriceLayout;
    /**
     * Index into payment.getProducts(); it starts at 0 so the first product is preselected, and
     * getSelectedProduct bounds-checks it before use.
     */
    private int selectedIndex = 0;
    /**
     * Set only after a PayReq has been built and is about to be sent, and reset to "" when the
     * status check completes; onResume only checks status while it is non-empty.
     */
    private String pendingOutTradeNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_layout);
        // Clears the base-class immersive flag, then sets up the status bar here: transparent,
        // content drawn beneath it, and dark icons, with 0.2 alpha applied instead on devices that
        // cannot darken the status bar font.
        immersiveEnabled = false;
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true, 0.2f)
                .init();

        setTitleColor(getResources().getColor(R.color.black));

        originalPriceLayout = findViewById(R.id.flOriginPrice);
        discountLayout = findViewById(R.id.flDiscountRoot);
        priceLayout = findViewById(R.id.flPriceRoot);
        descText = findViewById(R.id.tvDesc);
        priceUnitText = findViewById(R.id.tvPriceUnit);
        priceText = findViewById(R.id.tvPrice);
        originalPriceUnitText = findViewById(R.id.tvOriginPriceUnit);
        originalPriceText = findViewById(R.id.tvOriginPrice);
        discountIcon = findViewById(R.id.imgDiscountIcon);
        discountText = findViewById(R.id.tvDiscountDesc);
        TextView purchaseButton = findViewById(R.id.btnPay);
        // The button does nothing when getSelectedProduct returns null, which happens before data
        // has loaded or when the product list is empty.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentModel.ProductsModel product = getSelectedProduct();
                if (null != product) {
                    purchaseProduct(product);
                }
            }
        });

        View loadingView = findViewById(R.id.progress_bar);
        View loadFailedView = findViewById(R.id.load_failed);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ContentAdapter(this);
        recyclerView.setAdapter(adapter);
        // Tapping the failure view retries; this works because a failed fetch leaves payment null,
        // so loadPaymentData issues the request again.
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPaymentData();
            }
        });
        // LoadStateSwitcher switches between the list, the spinner and the failure view; the
        // spinner is shown before the first request so the list never appears empty.
        loadingController = new LoadStateSwitcher(recyclerView, loadingView, loadFailedView);
        loadingController.showLoading();
        loadPaymentData();
    }

    /**
     * Loads the page model once; on success it stores it, rebuilds the rows, fills the price bar
     * and shows the list, and on error it shows the failure view.
     */
    private void loadPaymentData() {
        if (null == payment) {
            ApiClient.getInstance().fetchPayment(new ResultCallback<PaymentModel>() {
                @Override
                public void onSuccess(PaymentModel paymentModel) {
                    Log.d("xxnjdlys", "payment refreshData onSuccess ");
                    payment = paymentModel;
                    // Rows are built before the price bar is filled; both read payment, which is
                    // assigned just before.
                    refreshItems();
                    updatePriceViews();
                    loadingController.showContent();
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    Log.d("xxnjdlys", "payment refreshData onFailure: " + throwable.getMessage());
                    loadingController.showFailed();
                }
            });
        }
    }

    /**
     * Builds the rows in a fixed order (banner, tips, products, features) and adds each one only
     * when its data is non-empty, so missing sections leave no blank row; when payment is null the
     * adapter receives an empty list.
     */
    private void refreshItems() {
        List<ContentItem> items = new ArrayList<>();
        if (null != payment) {
            List<PaymentModel.BannerModel> banners = payment.getBanners();
            if (banners.size() > 0) {
                items.add(new ContentItem(ContentItem.TYPE_BANNER, banners));
            }
            PaymentModel.TipsModel tips = payment.getTips();
            // Tips and features can be null and are null-checked; banners and products are sized
            // directly.
            if (null != tips && tips.getList().size() > 0) {
                items.add(new ContentItem(ContentItem.TYPE_TIPS, tips));
            }

            List<PaymentModel.ProductsModel> products = payment.getProducts();
            if (products.size() > 0) {
                items.add(new ContentItem(ContentItem.TYPE_PRODUCTS, products));
            }

            PaymentModel.FeaturesModel features = payment.getFeatures();
            if (null != features && features.getList().size() > 0) {
                // The features row carries the whole PaymentModel rather than the features alone,
                // because FeatureItemDelegate also reads payment.getIcons().
                items.add(new ContentItem(ContentItem.TYPE_FEATURES, payment));
            }
        }

        if (null != adapter && null != recyclerView) {
            adapter.setData(items);
        }
    }

    /**
     * Copies the selected product into the fixed price bar: title, price, optional colors,
     * optional original price and optional discount badge. With no selected product the bar is
     * left untouched.
     */
    private void updatePriceViews() {
        PaymentModel.ProductsModel product = getSelectedProduct();
        if (null != product) {
            priceLayout.setVisibility(View.VISIBLE);
            descText.setText(product.getTitle());

            if (AppUtils.isNullOrEmptyString(String.valueOf(product.getPrice()))) {
                priceText.setVisibility(View.INVISIBLE);
                priceUnitText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceUnitText.setVisibility(View.VISIBLE);
            }
            priceText.setText(String.valueOf(product.getPrice()));

            // Colors come from the server as strings for Color.parseColor, such as "#FF5722"; a
            // value it cannot parse throws and is swallowed, so the text keeps its previous color.
            String color = product.getDisplaycolor();
            if (!AppUtils.isNullOrEmptyString(color)) {
                try {
                    priceText.setTextColor(Color.parseColor(color));
                    priceUnitText.setTextColor(Color.parseColor(color));
                } catch (Exception ignored) {

                }
            }
            String originPriceString = "";
            // The original price is shown only when it is above zero: 0 gives an empty string and
            // an INVISIBLE layout that still takes its space, while 98 gives "98" and a visible
            // layout.
            if (product.getOriginalprice() > 0) {
                originPriceString = String.valueOf(product.getOriginalprice());
            }
            if (AppUtils.isNullOrEmptyString(originPriceString)) {
                originalPriceLayout.setVisibility(View.INVISIBLE);
            } else {
                originalPriceLayout.setVisibility(View.VISIBLE);
            }
            originalPriceText.setText(originPriceString);

            String originColor = product.getOriginalcolor();
            if (!AppUtils.isNullOrEmptyString(originColor)) {
                try {
                    originalPriceText.setTextColor(Color.parseColor(originColor));
                    originalPriceUnitText.setTextColor(Color.parseColor(originColor));
                } catch (Exception ignored) {

                }
            }

            // The discount badge appears only when offcontent is non-empty and is otherwise GONE,
            // so it takes no space; a bad offcolor keeps the previous text color.
            if (!AppUtils.isNullOrEmptyString(product.getOffcontent())) {
                discountLayout.setVisibility(View.VISIBLE);
                discountText.setText(product.getOffcontent());
                try {
                    discountText.setTextColor(Color.parseColor(product.getOffcolor()));
                } catch (Exception ignored) {

                }
                // The launcher icon stands in while the badge icon loads, when loading fails, and
                // when the icon URL is null.
                Glide.with(this)
                        .load(product.getOfficon())
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .fallback(R.mipmap.ic_launcher)
                        .into(discountIcon);
            } else {
                discountLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when payment has not loaded or selectedIndex is outside the list, for example
     * with three products and selectedIndex 3. For any index of 0 or more, the size() > 0 test is
     * already implied by size() > selectedIndex.
     */
    private PaymentModel.ProductsModel getSelectedProduct() {
        PaymentModel.ProductsModel product = null;
        if (null != payment) {
            if (payment.getProducts().size() > 0 && payment.getProducts().size() > selectedIndex) {
                product = payment.getProducts().get(selectedIndex);
            }
        }
        return product;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server is queried only when WXPayEntryActivity.consumePayFinished returns true and
        // an order started on this screen is still pending; ordinary resumes do nothing.
        if (WXPayEntryActivity.consumePayFinished(getApplication())) {
            if (!AppUtils.isNullOrEmptyString(pendingOutTradeNo)) {
                checkPayStatus();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The label is the class name, plus "_from_" and the source page when fromPage is set; for
        // example fromPage "home" gives "PaymentActivity_from_home".
        String pageName = this.getClass().getSimpleName();
        if (!AppUtils.isNullOrEmptyString(fromPage)) {
            pageName = pageName + "_from_" + fromPage;
        }
        UmengStatistics.getInstance().logEventWithLabel("STAT_PAGE_START", pageName);
        UmengStatistics.getInstance().logEvent("PAGE_PAY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back-press event is logged after super.onBackPressed, so it is still recorded while
        // the screen is closing.
        super.onBackPressed();
        UmengStatistics.getInstance().logEvent("STAT_PAY_BACK_PRESS");
    }

    private void purchaseProduct(PaymentModel.ProductsModel product) {
        // Without a logged-in user, a short toast is shown and no order is requested.
        if (!UserPrefs.isLoggedIn(this)) {
            Toast.makeText(this, "暂未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // The buy-click event is labelled with the product's period, so clicks can be told apart
        // by plan length.
        UmengStatistics.getInstance().logEventWithLabel("STAT_PAY_BUY_CLICK",
                product.getPeriod());
        ApiClient.getInstance().fetchWxOrder(product.getProductId(),
                new ResultCallback<WxOrder>() {
                    @Override
                    public void onSuccess(WxOrder wxOrder) {
                        // When buildPayReq returns null, no request is sent and no order number is
                        // remembered, so a later resume will not check status.
                        PayReq request = WxApiHelper.buildPayReq(wxOrder);
                        if (null != request) {
                            // The order number is stored before the SDK call so that onResume,
                            // which runs after the user returns from WeChat, can look it up.
                            pendingOutTradeNo = wxOrder.outTradeNo;
                            WxApiHelper.sendPayRequest(PaymentActivity.this, request);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (null != throwable.getMessage()) {
                            Log.d("xxnjdlys", throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * The server is asked about pendingOutTradeNo for the current uid. On success the account is
     * marked formal, the VIP expiry is stored, the next_page_uri extra (AppRouter.navigateToPayWithNext)
     * is opened when present, and the page closes. Otherwise a long toast shows
     * the failure.
     */
    private void checkPayStatus() {
        // Sends the stored uid together with the pending order number; the result arrives through
        // the callback below.
        ApiClient.getInstance().fetchWxPayStatus(UserPrefs.getUid(this), pendingOutTradeNo,
                new ResultCallback<PayStatus>() {
                    @Override
                    public void onSuccess(PayStatus payStatus) {
                        // A null PayStatus produces neither a toast nor any state change.
                        if (null != payStatus) {
                            if (payStatus.success) {
                                UserPrefs.setFormal(PaymentActivity.this, 1);
                                UserPrefs.setVipOverTime(PaymentActivity.this, payStatus.overTime);
                                // Reads the extra from the current intent, which onNewIntent
                                // replaces, so the most recent launch's next_page_uri is the one
                                // used.
                                String nextPageUri = getIntent().getStringExtra("next_page_uri");
                                if (!TextUtils.isEmpty(nextPageUri)) {
                                    AppRouter.navigateToUrl(PaymentActivity.this, nextPageUri);
                                }
                                finish();
                            } else {
                                Toast.makeText(PaymentActivity.this,
                                        getString(R.string.txt_purchase_failure),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Clearing the order number once the callback completes means later
                        // resumes do not query the same order again, whatever the outcome.
                        pendingOutTradeNo = "";
                        Log.d("xxnjdlys", "check pay status onCompleted");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, including the next_page_uri
        // lookup in checkPayStatus, see the newest launch's extras.
        setIntent(intent);
    }

    /**
     * Registers one delegate per row kind; each delegate claims rows whose ContentItem.type
     * matches the constant it checks in isForViewType.
     */
    private class ContentAdapter extends MultiItemTypeAdapter<ContentItem> {

        ContentAdapter(Context context) {
            super(context);
            addItemViewDelegate(new BannerItemDelegate());
            addItemViewDelegate(new TipsItemDelegate());
            addItemViewDelegate(new ProductItemDelegate());
            addItemViewDelegate(new PrivacyItemDelegate());
            addItemViewDelegate(new FeatureItemDelegate());
        }

    }

    /**
     * Binds a banner row: ContentItem.data is cast to the banner list, each page view is inflated
     * from payment_banner_item, and a tap routes to the banner currently showing.
     */
    private class BannerItemDelegate implements ItemViewDelegate<ContentItem> {

        @Override
        public int getLayoutId() {
            return R.layout.payment_item_banner_layout;
        }

        @Override
        public boolean isForViewType(ContentItem item, int position) {
            return ContentItem.TYPE_BANNER == item.type;
        }

        @Override
        public void convert(ViewHolder holder, ContentItem contentItem, int position) {
            if (null != contentItem.data) {
                List<PaymentModel.BannerModel> banners = (List<PaymentModel.BannerModel>) contentItem.data;
                BannerViewFlipper banner = holder.getView(R.id.banner);
                banner.setFactory(new BannerViewFlipper.ViewFactory() {
                    @SuppressLint("InflateParams")
                    @Override
                    public View createView() {
                        // Passing null as the parent inflates a detached view for the flipper to
                        // attach; the lint warning this triggers is suppressed.
                        return LayoutInflater.from(PaymentActivity.this).inflate(R.layout.payment_banner_item,
                                null, false);
                    }
                });
                banner.setBanners(banners, false);
                banner.setImagePosition(banner.getCurrentSourceIndex());
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read when the tap happens, not at bind time, so the router
                        // of the page visible at that moment is used; an empty router value does
                        // nothing.
                        String value = banners.get(banner.getCurrentSourceIndex()).getRouter();
                        if (!AppUtils.isNullOrEmptyString(value)) {
                            AppRouter.navigateToUrl(PaymentActivity.this, value);
                        }
                    }
                });

            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    /**
     * Binds a tips row: the icon is loaded as a view background, the switcher cycles through the
     * tip titles, and a tap on the row routes to the tip at the switcher's current index.
     */
    private class TipsItemDelegate implements ItemViewDelegate<ContentItem> {

        @Override
        public int getLayoutId() {
            return R.layout.payment_tips_item;
        }

        @Override
        public boolean isForViewType(ContentItem item, int position) {
            return ContentItem.TYPE_TIPS == item.type;
        }

        @Override
        public void convert(ViewHolder holder, ContentItem contentItem, int position) {
            if (null != contentItem.data) {
                PaymentModel.TipsModel tips = (PaymentModel.TipsModel) contentItem.data;
                ImageView icon = holder.getView(R.id.icon);
                AutoTextSwitcher switcherView = holder.getView(R.id.switcher);
                String iconUrl = tips.getTip_icon();
                // Loads the icon through a background target built by ViewBackgroundTargetFactory
                // instead of into the ImageView itself; the launcher icon stands in while loading,
                // on error, and for a null URL.
                Glide.with(PaymentActivity.this)
                        .load(iconUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .fallback(R.mipmap.ic_launcher)
                        .into(ViewBackgroundTargetFactory.createBackgroundTarget(icon));

                // Setting the factory and animations again on a recycled row can throw; the catch
                // lets binding go on to set the texts and the click listener.
                try {
                    switcherView.setFactory(new ViewSwitcher.ViewFactory() {
                        @Override
                        public View makeView() {
                            // Each page of the switcher is a single-line, red, 12dp TextView that
                            // ends in an ellipsis when the title is too long.
                            TextView textView = new TextView(PaymentActivity.this);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            textView.setTextColor(getResources().getColor(R.color.red));
                            textView.setSingleLine(true);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            return textView;
                        }
                    });
                    switcherView.setInAnimation(PaymentActivity.this, R.anim.tips_slide_in_from_top);
                    switcherView.setOutAnimation(PaymentActivity.this, R.anim.tips_slide_out_from_bottom);
                } catch (Exception ignore) {

                }
                List<PaymentModel.TipsModel.ListModel> tipList = tips.getList();
                List<String> textTips = new ArrayList<>();
                // Tips whose title is empty are left out of the switcher's texts.
                for (PaymentModel.TipsModel.ListModel item : tipList) {
                    if (!AppUtils.isNullOrEmptyString(item.getTitle())) {
                        textTips.add(item.getTitle());
                    }
                }
                switcherView.setTexts(textTips);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the tip in tipList at the switcher's current index and routes
                        // only when its router value is non-empty.
                        String value = tipList.get(switcherView.getCurrentIndex()).getRouter();
                        if (!AppUtils.isNullOrEmptyString(value)) {
                            AppRouter.navigateToUrl(PaymentActivity.this, value);
                        }
                    }
                });
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    /**
     * Binds the product row: a horizontal list of product images in which the selected item shows
     * its selected image, plus a strip of agreement links for the selected product.
     */
    private class ProductItemDelegate implements ItemViewDelegate<ContentItem> {

        @Override
        public int getLayoutId() {
            return R.layout.payment_item_products_layout;
        }

        @Override
        public boolean isForViewType(ContentItem item, int position) {
            return ContentItem.TYPE_PRODUCTS == item.type;
        }

        @Override
        public void convert(ViewHolder holder, ContentItem contentItem, int position) {
            if (null != contentItem.data) {
                List<PaymentModel.ProductsModel> products = (List<PaymentModel.ProductsModel>) contentItem.data;
                RecyclerView recyclerView = holder.getView(R.id.recyclerview);
                recyclerView.setLayoutManager(new LinearLayoutManager(PaymentActivity.this,
                        LinearLayoutManager.HORIZONTAL, false));
                SimpleAdapter<PaymentModel.ProductsModel> adapter =
                        new SimpleAdapter<PaymentModel.ProductsModel>(PaymentActivity.this,
                                R.layout.payment_product_item, products) {
                            @Override
                            protected void convert(ViewHolder productHolder, PaymentModel.ProductsModel product,
                                                   int position) {
                                String imageNormal = product.getImage();
                                String imageSelected = product.getImageSelected();
                                ImageView imageView = productHolder.getView(R.id.img);
                                // Picks the image by selection; with selectedIndex 1, position 1
                                // loads imageSelected and every other position loads imageNormal.
                                String finalImage = selectedIndex != position
                                        ? imageNormal : imageSelected;
                                Glide.with(PaymentActivity.this)
                                        .load(finalImage)
                                        .placeholder(R.color.txt_dark5_color)
                                        .error(R.color.txt_dark5_color)
                                        .fallback(R.color.txt_dark5_color)
                                        .into(imageView);
                                productHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap updates the shared index and then refreshes
                                        // everything that reads it: the price bar, this inner
                                        // list's images and the link strip.
                                        selectedIndex = position;
                                        updatePriceViews();
                                        // Called on the anonymous SimpleAdapter itself, so only
                                        // the inner product list is rebound and the image swaps to
                                        // match the new selection.
                                        notifyDataSetChanged();
                                        // Uses the outer row holder captured from convert, because
                                        // the link strip belongs to the outer row and not to the
                                        // product item.
                                        bindLinks(holder);
                                    }
                                });
                            }
                        };

                recyclerView.setAdapter(adapter);
                bindLinks(holder);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindLinks(ViewHolder holder) {
            PaymentModel.ProductsModel product = getSelectedProduct();
            if (null != product && product.getLinks().size() > 0) {
                LinearLayout scrollViewLayout = holder.getView(R.id.scroll_view_layout);
                scrollViewLayout.removeAllViews();
                for (PaymentModel.LinkMode link : product.getLinks()) {
                    TextView textView = new TextView(PaymentActivity.this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    textView.setTextColor(getResources().getColor(R.color.color_023DF7));
                    textView.setTag(link.getLink());
                    textView.setText("《" + link.getText() + "》 ");
                    scrollViewLayout.addView(textView);
                    textView.setOnClickListener(view -> onLinkClick(view));
                }

            }
        }

        /**
         * Opens the URL kept in the tapped view's tag with AppRouter.openWebView; views without a
         * String tag are ignored.
         */
        private void onLinkClick(View view) {
            if (null != view && null != view.getTag() && view.getTag() instanceof String) {
                AppRouter.openWebView(PaymentActivity.this, (String) view.getTag(), "");
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    /**
     * Binds a privacy row: the row's data is not read, and tapping anywhere on the row opens the
     * member agreement and logs MEMBER_USER_SERVICE.
     */
    private class PrivacyItemDelegate implements ItemViewDelegate<ContentItem> {

        @Override
        public int getLayoutId() {
            return R.layout.payment_item_privacy_layout;
        }

        @Override
        public boolean isForViewType(ContentItem item, int position) {
            return ContentItem.TYPE_PRIVACY == item.type;
        }

        @Override
        public void convert(ViewHolder holder, ContentItem contentItem, int position) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.openMemberAgreement(PaymentActivity.this);
                    UmengStatistics.getInstance().logEvent("MEMBER_USER_SERVICE");
                }
            });
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    /**
     * Binds the features row: an optional title, a vertical list of features that route on tap,
     * and a five-column grid of icons taken from payment.getIcons().
     */
    private class FeatureItemDelegate implements ItemViewDelegate<ContentItem> {

        @Override
        public int getLayoutId() {
            return R.layout.payment_item_feature_list_layout;
        }

        @Override
        public boolean isForViewType(ContentItem item, int position) {
            return ContentItem.TYPE_FEATURES == item.type;
        }

        @Override
        public void convert(ViewHolder holder, ContentItem contentItem, int position) {
            if (null != contentItem.data) {
                PaymentModel payment = (PaymentModel) contentItem.data;
                PaymentModel.FeaturesModel features = payment.getFeatures();
                String featureTitle = features.getTitle();
                // The title view is made visible only when there is a title; otherwise it keeps
                // the visibility set in the layout.
                if (!AppUtils.isNullOrEmptyString(featureTitle)) {
                    holder.setVisible(R.id.tvFeatureTitle, true).setText(R.id.tvFeatureTitle, featureTitle);
                }

                List<PaymentModel.FeaturesModel.ListModel> featureList = features.getList();
                RecyclerView recyclerView = holder.getView(R.id.featureList);
                recyclerView.setLayoutManager(new LinearLayoutManager(PaymentActivity.this));
                SimpleAdapter<PaymentModel.FeaturesModel.ListModel> adapter =
                        new SimpleAdapter<PaymentModel.FeaturesModel.ListModel>(
                                PaymentActivity.this, R.layout.payment_feature_list_item, featureList) {

                            // Each feature item shows a title, a description and an icon, and
                            // routes on tap only when its router value is non-empty.
                            @Override
                            protected void convert(ViewHolder holder,
                                                   PaymentModel.FeaturesModel.ListModel listModel, int position) {
                                holder.setText(R.id.tvTitle, listModel.getTitle());
                                holder.setText(R.id.tvDesc, listModel.getContent());
                                ImageView iconView = holder.getView(R.id.imgIcon);
                                String avatar = listModel.getImage();
                                Glide.with(PaymentActivity.this).load(avatar).into(iconView);
                                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String value = listModel.getRouter();
                                        if (!AppUtils.isNullOrEmptyString(value)) {
                                            AppRouter.navigateToUrl(PaymentActivity.this, value);
                                        }
                                    }
                                });
                            }
                        };
                recyclerView.setAdapter(adapter);

                RecyclerView iconsRecycler = holder.getView(R.id.featureIcons);
                // The decoration receives featureList.size() as the count that marks the last
                // position, and the grid lays the icons out five per row.
                iconsRecycler.addItemDecoration(new IconSpacingDecoration(featureList.size()));
                iconsRecycler.setLayoutManager(new GridLayoutManager(PaymentActivity.this, 5));
                List<PaymentModel.IconsModel.ListModel> icons = payment.getIcons().getList();
                SimpleAdapter<PaymentModel.IconsModel.ListModel> iconsAdapter =
                        new SimpleAdapter<PaymentModel.IconsModel.ListModel>(
                                PaymentActivity.this, R.layout.payment_feature_icon_item, icons) {
                            @Override
                            protected void convert(ViewHolder holder, PaymentModel.IconsModel.ListModel listModel,
                                                   int position) {
                                String iconUrl = listModel.getImage();
                                ImageView cover = holder.getView(R.id.imgCover);
                                Glide.with(PaymentActivity.this).load(iconUrl).into(cover);
                            }
                        };
                iconsRecycler.setAdapter(iconsAdapter);
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }
    }

    /**
     * Adds 3dp spacing around grid items by adapter position: the first item gets no left inset,
     * the item at itemCount - 1 gets no right inset, and every other item gets both. With
     * itemCount 4, the insets are (0, 3dp), (3dp, 3dp), (3dp, 3dp) and (3dp, 0), so two neighbours
     * are 6dp apart.
     */
    private class IconSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 3;
        private int itemCount;

        IconSpacingDecoration(int count) {
            this.itemCount = count;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // A view with no adapter position returns -1, which falls into the last branch unless
            // itemCount is 0.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = 0;
                // The width is converted from dp to pixels on every call, so spacing stays the
                // same physical size on any screen density.
                outRect.right = DisplayUtils.dpToPx(PaymentActivity.this, spacing);
            } else if (position == itemCount - 1) {
                outRect.left = DisplayUtils.dpToPx(PaymentActivity.this, spacing);
                outRect.right = 0;
            } else {
                outRect.left = DisplayUtils.dpToPx(PaymentActivity.this, spacing);
                outRect.right = DisplayUtils.dpToPx(PaymentActivity.this, spacing);
            }
        }
    }

    /**
     * One row of the main list: type chooses the delegate and data holds that delegate's input,
     * which it casts itself. BANNER holds the banner list, TIPS a TipsModel, PRODUCTS the product
     * list and FEATURES the whole PaymentModel; the privacy delegate does not read data.
     */
    private class ContentItem {
        private static final int TYPE_BANNER = 1;
        private static final int TYPE_TIPS = 2;
        private static final int TYPE_PRODUCTS = 3;
        private static final int TYPE_PRIVACY = 4;
        private static final int TYPE_FEATURES = 5;

        int type;
        Object data;

        ContentItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

}
