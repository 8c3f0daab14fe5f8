/*
 * Shows the discovery feed. It fetches a DiscoveryModel through ApiClient, flattens its sections
 * into a list of typed ItemModel rows, and hands that list to a multi-type RecyclerView adapter
 * whose delegates each render one row type. buildItems fixes the row order: banner, icons, cards,
 * plans, subjects, a hot-plan ad, recommend1, a hot-lesson ad, recommend2 with an ad after its
 * second entry, then recommend3. The fetched model stays in the discovery field, and the banner,
 * icon and card binders read their whole section from that field instead of from the row. The row
 * list and that field must therefore come from the same fetch. onResume refetches and re-binds
 * everything when the cached login or formal-user flag differs from stored preferences.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.ad.AdConfigManager;
import com.calbera.pocketfitness.ad.AdEventListener;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.AdConfigModel.Ad;
import com.calbera.pocketfitness.model.DiscoveryModel;
import com.calbera.pocketfitness.model.DiscoveryModel.BannerModel;
import com.calbera.pocketfitness.model.DiscoveryModel.CardModel;
import com.calbera.pocketfitness.model.DiscoveryModel.IconModel;
import com.calbera.pocketfitness.model.DiscoveryModel.PlanModel;
import com.calbera.pocketfitness.model.DiscoveryModel.Recommend1Model;
import com.calbera.pocketfitness.model.DiscoveryModel.Recommend2Model;
import com.calbera.pocketfitness.model.DiscoveryModel.Recommend3Model;
import com.calbera.pocketfitness.model.DiscoveryModel.SubjectModel;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.DotIndicator;
import com.calbera.pocketfitness.widget.TextureVideoView;
import com.calbera.pocketfitness.widget.WkImageFlipper;
import com.calbera.pocketfitness.widget.dialog.CloseAdDialog;
import com.calbera.pocketfitness.widget.recycler.ItemViewDelegate;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;
import com.pelnenia.ad.library.ad.widget.SelfRenderAdView;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends FitBaseFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DiscoveryAdapter adapter;
    /**
     * Latest fetched feed. It stays null until the first successful fetch and is replaced
     * wholesale on each later success. loadDiscovery's spinner logic and every hasX check depend
     * on it.
     */
    private DiscoveryModel discovery;
    private View progressBar;
    private View loadFailedView;
    /**
     * Login state captured in onCreateView and compared against stored preferences in onResume to
     * detect a change.
     */
    private boolean loggedIn;
    /**
     * Formal-user flag captured the same way. Lock and mark badges in the recommend binders depend
     * on this status, which is why a change triggers a full re-bind.
     */
    private boolean vipStatus;
    /**
     * Shared Glide transformations, created once per view creation and reused by every cover
     * image. Images are center-cropped first, then given rounded corners.
     */
    private RoundedCornersTransformation roundTransform;
    private CenterCrop centerCropTransform;

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        setStatusBarColor(android.R.color.transparent);

        // Corner radius of 6 dp converted to pixels, with a margin of 0.
        roundTransform = new RoundedCornersTransformation(getActivity(), DisplayUtils.dpToPx(getActivity(), 6), 0);
        centerCropTransform = new CenterCrop(getActivity());
        progressBar = view.findViewById(R.id.progress_bar);
        loadFailedView = view.findViewById(R.id.load_failed);
        recyclerView = view.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A change duration of zero makes notifyItemChanged re-binds, such as the banner re-bind
        // in setUserVisibleHint, appear at once instead of cross-fading the old and new content.
        if (recyclerView.getItemAnimator() != null) recyclerView.getItemAnimator().setChangeDuration(0);

        adapter = new DiscoveryAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        loggedIn = UserPrefs.isLoggedIn(getContext());
        vipStatus = UserPrefs.isFormalUser(getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDiscovery();
        // refresh content if login state or vip status changed...
        boolean changed = false;
        if (loggedIn != UserPrefs.isLoggedIn(getContext())) {
            loggedIn = UserPrefs.isLoggedIn(getContext());
            changed = true;
        }
        if (vipStatus != UserPrefs.isFormalUser(getContext())) {
            vipStatus = UserPrefs.isFormalUser(getContext());
            changed = true;
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (layoutManager != null) {
                ((MainActivity)getActivity()).setStatusBarStyle(true);

                //re-bind the first item.
                if (adapter != null && adapter.getItemCount() > 0) {
                    // Re-binding the first row makes the banner's convert run again, rebuilding
                    // its indicator and reapplying the flipper's current index.
                    adapter.notifyItemChanged(0);
                }
                refreshMarketingData();
            }
        }
    }

    private void refreshMarketingData() {
        // Acts only when the host is MainActivity and passes false to showMarketing.
        if (getActivity() instanceof MainActivity) {
            Log.d("dev_tag", "find fragment refreshMarketingData.");
            ((MainActivity)getActivity()).showMarketing(false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadDiscovery() {
        // The spinner shows only while nothing has loaded yet, so later refreshes keep the
        // existing list on screen during the request.
        progressBar.setVisibility(discovery == null ? View.VISIBLE : View.GONE);
        ApiClient.getInstance().fetchDiscovery(getContext(), new ResultCallback<DiscoveryModel>() {
            @Override
            public void onSuccess(DiscoveryModel data) {
                loadFailedView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                discovery = data;
                buildItems();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                showLoadFailed();
            }
        });
    }

    private boolean hasBanner() {
        // Every hasX check treats a section as present only when the model, the section and a
        // non-empty list all exist. buildItems uses these checks to skip whole sections, and
        // CardAdapter uses hasCard to size its list.
        return discovery != null && discovery.getBanner() != null && !discovery.getBanner().getList().isEmpty();
    }

    private boolean hasIcon() {
        return discovery != null && discovery.getIcon() != null && !discovery.getIcon().getList().isEmpty();
    }

    private boolean hasCard() {
        return discovery != null && discovery.getCard() != null && !discovery.getCard().getList().isEmpty();
    }

    private boolean hasPlan() {
        return discovery != null && discovery.getPlan() != null && !discovery.getPlan().getList().isEmpty();
    }

    private boolean hasSubject() {
        return discovery != null && discovery.getSubject() != null && !discovery.getSubject().getList().isEmpty();
    }

    private boolean hasRecommend1() {
        return discovery != null && discovery.getRecommend1() != null && !discovery.getRecommend1().getList().isEmpty();
    }

    private boolean hasRecommend2() {
        return discovery != null && discovery.getRecommend2() != null && !discovery.getRecommend2().getList().isEmpty();
    }

    private boolean hasRecommend3() {
        return discovery != null && discovery.getRecommend3() != null && !discovery.getRecommend3().getList().isEmpty();
    }

    private void showLoadFailed() {
        // Hides the spinner and the list and turns the failure view into a retry control. A tap
        // starts another fetch, and loadDiscovery then sets spinner visibility from whether a
        // model is already stored. Calling this again replaces the earlier click listener.
        progressBar.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                loadDiscovery();
            }
        });
    }

    private void buildItems() {
        // Rebuilds the full row list from the stored model. Title rows carry a String, spacer rows
        // an Integer height in dp, content rows one list element, and ad rows an AdItem. Banner,
        // icon and card rows carry null because their binders read the section directly. Example:
        // a plan section titled "Plans" with three entries yields spacer 20, title, spacer 10,
        // then three plan rows.
        List<ItemModel> items = new ArrayList<>();
        if (hasBanner()) items.add(new ItemModel(ItemModel.TYPE_BANNER, null));
        if (hasIcon()) items.add(new ItemModel(ItemModel.TYPE_ICON, null));
        if (hasCard()) items.add(new ItemModel(ItemModel.TYPE_CARD, null));
        if (hasPlan()) {
            // A plan title is wrapped by a 20 dp spacer above and a 10 dp spacer below. An empty
            // or null title adds neither the title nor the spacers, but the plan entries are still
            // listed.
            String title = discovery.getPlan().getTitle();
            if (!TextUtils.isEmpty(title)) {
                items.add(new ItemModel(ItemModel.TYPE_HEIGHT, 20));
                items.add(new ItemModel(ItemModel.TYPE_TITLE, title));
                items.add(new ItemModel(ItemModel.TYPE_HEIGHT, 10));
            }
            for (PlanModel.ListModel l : discovery.getPlan().getList()) {
                items.add(new ItemModel(ItemModel.TYPE_PLAN, l));
            }
        }

        if (hasSubject()) {
            for (SubjectModel.ListModel l : discovery.getSubject().getList()) {
                items.add(new ItemModel(ItemModel.TYPE_SUBJECT, l));
            }

        }

        //广告: 热门计划
        if (getActivity() != null) {
            // Hot-plan ad slot between subjects and recommend1. It is added only when
            // AdConfigManager returns an ad for this activity, and it uses the style 1 layout.
            Ad hpAd = AdConfigManager.getHotPlanAd(getActivity());
            if (hpAd != null) {
                AdItem adItem = new AdItem();
                adItem.ad = hpAd;
                adItem.layoutId = R.layout.discovery_ad_style1_layout;
                items.add(new ItemModel(ItemModel.TYPE_AD, adItem));
            }

        }

        if (hasRecommend1()) {
            // Unlike plans and recommend2, a recommend1 title gets no spacer rows around it.
            String title = discovery.getRecommend1().getTitle();
            if (!TextUtils.isEmpty(title)) {
                items.add(new ItemModel(ItemModel.TYPE_TITLE, title));
            }

            for (Recommend1Model.ListModel l : discovery.getRecommend1().getList()) {
                items.add(new ItemModel(ItemModel.TYPE_RECOMMEND1, l));
            }

        }


        //广告: 热门课程
        if (getActivity() != null) {
            // Hot-lesson ad slot between recommend1 and recommend2, using the style 2 layout. It
            // is skipped when no ad is configured.
            Ad hlAd = AdConfigManager.getHotLessonAd(getActivity());
            if (hlAd != null) {
                AdItem adItem = new AdItem();
                adItem.ad = hlAd;
                adItem.layoutId = R.layout.discovery_ad_style2_layout;
                items.add(new ItemModel(ItemModel.TYPE_AD, adItem));
            }
        }

        if (hasRecommend2()) {
            // A recommend2 title gets a 10 dp spacer on both sides.
            String title = discovery.getRecommend2().getTitle();
            if (!TextUtils.isEmpty(title)) {
                items.add(new ItemModel(ItemModel.TYPE_HEIGHT, 10));
                items.add(new ItemModel(ItemModel.TYPE_TITLE, title));
                items.add(new ItemModel(ItemModel.TYPE_HEIGHT, 10));
            }
            // recommendIndex starts at -1 and is incremented after each add, so it holds the
            // zero-based index of the entry just added. When it reaches 1, the excellent-class ad
            // follows the second entry. Example: four entries give entry0, entry1, ad, entry2,
            // entry3. A single entry never reaches index 1, so no ad appears.
            int recommendIndex = -1;
            for (Recommend2Model.ListModel l : discovery.getRecommend2().getList()) {
                items.add(new ItemModel(ItemModel.TYPE_RECOMMEND2, l));
                recommendIndex++;

                // the ad goes right after the second item
                if (recommendIndex == 1 && getActivity() != null) {
                    Ad ecAd = AdConfigManager.getExcellentClassAd(getActivity());
                    if (ecAd != null) {
                        AdItem adItem = new AdItem();
                        adItem.ad = ecAd;
                        adItem.layoutId = R.layout.discovery_ad_style3_layout;
                        items.add(new ItemModel(ItemModel.TYPE_AD, adItem));
                    }
                }
            }
        }

        if (hasRecommend3()) {
            // A recommend3 title is added without spacers, followed by one row per entry.
            String title = discovery.getRecommend3().getTitle();
            if (!TextUtils.isEmpty(title)) {
                items.add(new ItemModel(ItemModel.TYPE_TITLE, title));
            }

            for (Recommend3Model.ListModel l : discovery.getRecommend3().getList()) {
                items.add(new ItemModel(ItemModel.TYPE_RECOMMEND3, l));
            }
        }
        if (adapter != null) {
            // Hands the freshly built list to the adapter. The guard covers a callback arriving
            // before the adapter exists.
            adapter.setData(items);
        }
    }

    private int getViewIdByName(String name) {
        // Looks up an id resource by name at run time so IconBinder can address numbered slots in
        // a loop. It returns -1 when no context is attached, and getIdentifier returns 0 when no
        // id has that name.
        return getContext() != null ? getContext().getResources().getIdentifier(name, "id", getContext().getPackageName()): -1;
    }

    @Override
    public String getPageName() {
        return "DiscoveryFragment";
    }

    /**
     * One row of the flattened list. type selects the rendering delegate, and the runtime class of
     * data depends on type, as set up in buildItems. Each TYPE constant is claimed by exactly one
     * delegate's isForViewType.
     */
    private class ItemModel {

        static final int TYPE_BANNER = 0;
        static final int TYPE_ICON = 1;
        static final int TYPE_CARD = 2;
        static final int TYPE_PLAN = 3;
        static final int TYPE_SUBJECT = 4;
        static final int TYPE_RECOMMEND1 = 5;
        static final int TYPE_RECOMMEND2 = 6;
        static final int TYPE_RECOMMEND3 = 7;
        static final int TYPE_TITLE = 8;
        static final int TYPE_HEIGHT = 9;

        static final int TYPE_AD = 10;

        int type;
        Object data;

        ItemModel(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Registers one delegate per row type. Each delegate's isForViewType claims a single type, so
     * every ItemModel built by buildItems finds one matching delegate.
     */
    private class DiscoveryAdapter extends MultiItemTypeAdapter<ItemModel> {

        DiscoveryAdapter(Context context) {
            super(context);
            addItemViewDelegate(new BannerBinder());
            addItemViewDelegate(new IconBinder());
            addItemViewDelegate(new CardBinder());
            addItemViewDelegate(new PlanBinder());
            addItemViewDelegate(new SubjectBinder());
            addItemViewDelegate(new Recommend1Binder());
            addItemViewDelegate(new Recommend2Binder());
            addItemViewDelegate(new Recommend3Binder());
            addItemViewDelegate(new TitleBinder());
            addItemViewDelegate(new HeightHolderBinder());
            addItemViewDelegate(new AdBinder());
        }
    }

    /**
     * Renders the entire banner section as one row, building its image URLs from discovery rather
     * than from the row's data.
     */
    private class BannerBinder implements ItemViewDelegate<ItemModel> {

        /**
         * Factory for the flipper's image views. It is created in onViewHolderCreated and handed
         * to the flipper on every bind.
         */
        private WkImageFlipper.ImageFactory factory;

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return t.type == ItemModel.TYPE_BANNER;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            List<String> imgUrls = new ArrayList<>();
            for (BannerModel.ListModel listModel : discovery.getBanner().getList()) {
                imgUrls.add(listModel.getImg());
            }
            WkImageFlipper imageFlipper = holder.getView(R.id.view_filpper);
            imageFlipper.setFactory(factory);
            imageFlipper.setSources(imgUrls, false);

            // Reading the current index before reapplying it keeps the flipper and the selected
            // dot on the same slide across re-binds. Example: re-binding while the third image
            // shows keeps index 2 for both.
            int imgIndex = imageFlipper.getCurrentSourceIndex();
            imageFlipper.setImagePosition(imgIndex);

            LinearLayout linearLayout = holder.getView(R.id.banner_point);
            // A new indicator is built on each bind with one dot per URL, for example five dots
            // for five banner entries.
            DotIndicator indicator = new DotIndicator(getContext(), linearLayout, imgUrls.size());
            imageFlipper.setOnDirectionChangeListener(new BannerDirectionListener(indicator));
            indicator.selectDot(imgIndex);

            imageFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is read from the flipper at click time, so the routed entry
                    // matches the image on screen. This requires the banner list in discovery to
                    // line up with the sources set at bind.
                    int currentSourceIndex = ((WkImageFlipper) view).getCurrentSourceIndex();
                    BannerModel.ListModel listModel = discovery.getBanner().getList().get(currentSourceIndex);
                    AppRouter.navigateToUrl(getContext(), listModel.getRouter());
                    UmengStatistics.getInstance().logEvent("FIND_BANNER_CLICK");
                }
            });
            
            View ivScan = holder.getView(R.id.scan);
            updateViewVisibility(ivScan);
            bindScanClick(ivScan);
        }


        
        /**
         * Forwards both swipe directions to the same dot selection, using the position the flipper
         * reports after the move.
         */
        public class BannerDirectionListener implements WkImageFlipper.OnDirectionChangeListener {

            private DotIndicator indicator;

            BannerDirectionListener(DotIndicator indicator) {
                this.indicator = indicator;
            }

            @Override
            public void onNext(int position) {
                if (indicator != null) {
                    indicator.selectDot(position);
                }
            }

            @Override
            public void onPrevious(int position) {
                if (indicator != null) {
                    indicator.selectDot(position);
                }
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
            factory = new WkImageFlipper.ImageFactory() {
                @Override
                public ImageView makeView() {
                    Context context = getContext();
                    int width = DisplayUtils.getScreenWidth(context);
                    ImageView imageView = new ImageView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width * 8f / 9f), Gravity.TOP);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return imageView;
                }
            };

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_banner_layout;
        }
    }

    /**
     * Fills exactly four fixed icon slots from the first four icon entries. A list shorter than
     * four leaves the row unbound, and entries beyond the fourth are ignored.
     */
    private class IconBinder implements ItemViewDelegate<ItemModel> {

        private static final int ICON_COUNT = 4;

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_ICON == t.type;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            List<IconModel.ListModel> list = discovery.getIcon().getList();
            if (list.size() >= ICON_COUNT) {
                for (int i = 0; i < ICON_COUNT; i++) {
                    final IconModel.ListModel model = list.get(i);
                    // Slot views are resolved by name. For i equal to 2 the ids are item2,
                    // imgIcon2 and tvIcon2, so the layout must define all three names for indexes
                    // 0 to 3.
                    holder.getView(getViewIdByName("item" + i)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = model.getRouter();
                            AppRouter.navigateToUrl(getActivity(), url);
                            // The clicked entry's router URL doubles as the analytics label.
                            UmengStatistics.getInstance().logEventWithLabel("FIND_ICON_CLICK_WITH_PARAM", url);
                        }
                    });
                    ImageView imgIcon = holder.getView(getViewIdByName("imgIcon" + i));
                    TextView tvIcon = holder.getView(getViewIdByName("tvIcon" + i));
                    Context context = getContext();
                    if (context != null) {
                        // Icons are circle-cropped, and the circular placeholder shows both while
                        // loading and when the image model is null.
                        Glide.with(context).load(model.getImg()).bitmapTransform(new CropCircleTransformation(context)).fallback(R.drawable.ic_circle_place_holder).placeholder(R.drawable.ic_circle_place_holder).into(imgIcon);
                    }
                    tvIcon.setText(model.getTitle());
                }
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_icon_layout;
        }
    }

    /**
     * Shows the card section in a nested RecyclerView. The binder holds one CardAdapter, created
     * in onViewHolderCreated and attached to cardList on every bind. That adapter reads cards
     * straight from discovery.
     */
    private class CardBinder implements ItemViewDelegate<ItemModel> {

        CardAdapter cardAdapter;

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_CARD == t.type;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            RecyclerView recyclerView = holder.getView(R.id.cardList);
            recyclerView.setAdapter(cardAdapter);
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {
            cardAdapter = new CardAdapter();
        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_card_layout;
        }

        private class CardAdapter extends RecyclerView.Adapter {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Casts to the project's ViewHolder, which createItemView always produces.
                bindItem((ViewHolder) holder, position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createItemView(parent, viewType);
            }

            @NonNull
            public ViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.card_list_item_layout, null, false);
                return new ViewHolder(getContext(), itemView);
            }

            public void bindItem(@NonNull ViewHolder holder, int position) {
                // position indexes the card list directly. This is valid because getItemCount
                // never exceeds the list size.
                final CardModel.ListModel model = discovery.getCard().getList().get(position);
                holder.setText(R.id.tvTitle, model.getTitle());
                holder.setText(R.id.tvDesc, model.getDesc());
                AppCompatImageView imgIcon = holder.getView(R.id.imgIcon);
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = model.getRouter();
                        AppRouter.navigateToUrl(getContext(), url);
                        UmengStatistics.getInstance().logEventWithLabel("FIND_CARD_CLICK_WITH_PARAM", url);
                    }
                });
                Context context = getContext();
                if (context != null) {
                    // Card images use the shared center-crop and rounded-corner transformations
                    // with the app placeholder.
                    Glide.with(context).load(model.getImg()).bitmapTransform(centerCropTransform, roundTransform).fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgIcon);
                }
            }

            @Override
            public int getItemCount() {
                if (hasCard()) {
                    int size = discovery.getCard().getList().size();
                    return size % 2 == 0 ? size : size - 1; // reduce one if size is odd
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Renders one plan entry per row with title, description, mark image and rounded cover. A tap
     * opens the plan by its plan_id, converted to a string that also serves as the analytics
     * label.
     */
    private class PlanBinder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_PLAN == t.type;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                final PlanModel.ListModel model = (PlanModel.ListModel) data.data;
                holder.setText(R.id.tvTitle, model.getTitle());
                holder.setText(R.id.tvDesc, model.getDesc());
                holder.loadImage(R.id.imgMark, model.getMark());
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                Context context = getContext();
                if (context != null) {
                    Glide.with(context).load(model.getImg()).bitmapTransform(centerCropTransform, roundTransform).fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                }
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = String.valueOf(model.getPlan_id());
                        AppRouter.navigateToPlanItem(getActivity(), id);
                        UmengStatistics.getInstance().logEventWithLabel("FIND_PLAN_CLICK_WITH_PARAM", id);
                    }
                });
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_plan_layout;
        }
    }

    /**
     * Renders one subject entry per row with only a mark image and a rounded cover, no text. A tap
     * opens the subject by its subject_id, which is also logged as the label.
     */
    private class SubjectBinder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_SUBJECT == t.type;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                final SubjectModel.ListModel model = (SubjectModel.ListModel) data.data;
                holder.loadImage(R.id.imgMark, model.getMark());
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                Context context = getContext();
                if (context != null) {
                    Glide.with(context).load(model.getImg()).bitmapTransform(centerCropTransform, roundTransform).fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                }
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String subjectId = String.valueOf(model.getSubject_id());
                        AppRouter.navigateToSubjectItem(getContext(), subjectId);
                        UmengStatistics.getInstance().logEventWithLabel("FIND_SUBJECT_CLICK_WITH_PARAM", subjectId);
                    }
                });
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_subject_layout;
        }
    }

    /**
     * Renders one recommend1 lesson per row with cover, lock or preview mark, title, duration,
     * calorie, tag and difficulty. A tap opens the lesson details.
     */
    private class Recommend1Binder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_RECOMMEND1 == t.type;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                final Recommend1Model.ListModel model = (Recommend1Model.ListModel) data.data;
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                Context context = getContext();
                if (context != null) {
                    Glide.with(context).load(model.getImage()).bitmapTransform(centerCropTransform, roundTransform).fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                }
                // Lock and mark are mutually exclusive. For a locked lesson shown to a non-formal
                // user, the lock appears when PreviewPermission rejects the trysee flag, and the
                // mark appears when it allows a preview. Formal users and unlocked lessons see
                // neither badge.
                boolean lockVisible = !UserPrefs.isFormalUser(getContext()) && model.isLocked() && !PreviewPermission.canPreviewWorkout(model.isTrysee());
                holder.setVisible(R.id.lock, lockVisible);
                boolean markVisible = PreviewPermission.canPreviewWorkout(model.isTrysee()) && model.isLocked() && !UserPrefs.isFormalUser(getContext());
                ImageView mark = holder.getView(R.id.mark);
                if (markVisible) {
                    mark.setVisibility(View.VISIBLE);
                } else {
                    mark.setVisibility(View.GONE);
                }
                holder.setText(R.id.tvTitle, model.getTitle());
                // Duration is divided by 60 and rounded half up before formatting. Example: 150
                // gives 3, and 89 gives 1.
                holder.setText(R.id.tvTime, getString(R.string.lesson_duration_calorie_dur, String.valueOf(Math.round(model.getDuration() / 60f))));
                holder.setText(R.id.tvCalorie, getString(R.string.lesson_duration_calorie_cal, String.valueOf(model.getCalorie())));
                holder.setText(R.id.tvTag, model.getTag());
                holder.setText(R.id.tvDifficulty, model.getDifficulty());
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = String.valueOf(model.getLesson_id());
                        UmengStatistics.getInstance().logEventWithLabel("FIND_HOT_LESSON_CLICK_WITH_PARAM", id);
                        // Passes the lesson's locked and trysee flags along with a fixed source
                        // tag, so the details screen receives the same access inputs used for the
                        // badges here.
                        AppRouter.navigateToDetails(getActivity(), id, model.isLocked(), model.isTrysee(), "FindSubject");
                    }
                });
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_recmd1_layout;
        }
    }

    /**
     * Renders one recommend2 lesson per row as an inline muted video clip behind a tappable mask,
     * plus title, description and a start-training button that opens lesson details.
     */
    private class Recommend2Binder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_RECOMMEND2 == t.type;
        }

        @Override
        public void convert(final ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                // Captures page visibility at bind time. The prepared listener later uses this
                // snapshot to start or pause, so a row bound while the page is hidden stays paused
                // until it is re-bound or its mask is tapped.
                boolean vis = getUserVisibleHint();
                final Recommend2Model.ListModel model = (Recommend2Model.ListModel) data.data;
                AppCompatImageView imgMask = holder.getView(R.id.imgMask);
                Context context = getContext();
                if (context != null) {
                    Glide.with(context).load(model.getImage()).fallback(R.drawable.ic_calbera_place_holder).bitmapTransform(centerCropTransform, roundTransform).placeholder(R.drawable.ic_calbera_place_holder).into(imgMask);
                }
                // Same mutually exclusive lock and preview-mark rule as in Recommend1Binder.
                boolean lockVisible = !UserPrefs.isFormalUser(getContext()) && model.isLocked() && !PreviewPermission.canPreviewWorkout(model.isTrysee());
                holder.setVisible(R.id.lock, lockVisible);
                boolean markVisible = PreviewPermission.canPreviewWorkout(model.isTrysee()) && model.isLocked() && !UserPrefs.isFormalUser(getContext());
                ImageView mark = holder.getView(R.id.mark);
                if (markVisible) {
                    mark.setVisibility(View.VISIBLE);
                } else {
                    mark.setVisibility(View.GONE);
                }
                final TextureVideoView video = holder.getView(R.id.video);
                // Sets the clip URI and seeks to position 1 before any playback, so a frame can be
                // ready under the mask.
                video.setVideoURI(Uri.parse(model.getClips()));
                video.seekTo(1);
                final FrameLayout layout = holder.getView(R.id.videoMask);
                // The mask is made visible again on each bind, covering the video until rendering
                // starts. Tapping it starts playback.
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        video.start();
                    }
                });
                video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Hides the mask only once the first video frame actually renders, which
                        // avoids showing an empty texture. Completion and error show the mask
                        // again.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            layout.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }
                });
                video.setDrawingCacheEnabled(true);
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        layout.setVisibility(View.VISIBLE);
                    }
                });
                video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        layout.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Clips loop silently, and the view is rescaled to the video's own width
                        // and height through DisplayUtils.
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setVolume(0f, 0f);
                        DisplayUtils.applyScaleToAspect(video, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                        // Starts playback only if the page was visible when this row was bound.
                        if (vis) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                });
                video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        layout.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
                holder.setText(R.id.tvTitle, model.getTitle());
                holder.setText(R.id.tvDesc, model.getDesc());
                AppCompatTextView startTraining = holder.getView(R.id.startTraining);
                startTraining.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The start button logs the lesson id and routes to details with its lock
                        // and trysee flags and a fixed source tag.
                        String id = String.valueOf(model.getLesson_id());
                        UmengStatistics.getInstance().logEventWithLabel("FIND_GOOD_LESSON_CLICK_WITH_PARAM", id);
                        AppRouter.navigateToDetails(getActivity(), id, model.isLocked(), model.isTrysee(), "FindHotLesson");
                    }
                });
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_recmd2_layout;
        }
    }

    /**
     * Renders one recommend3 lesson per row with cover, lock or preview mark, title and a combined
     * duration and calorie line. A tap opens the lesson details.
     */
    private class Recommend3Binder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_RECOMMEND3 == t.type;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                final Recommend3Model.ListModel model = (Recommend3Model.ListModel) data.data;
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                Context context = getContext();
                if (context != null) {
                    Glide.with(context).load(model.getImage()).bitmapTransform(centerCropTransform, roundTransform).fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                }
                // Same mutually exclusive lock and preview-mark rule as the other recommend
                // binders.
                boolean lockVisible = !UserPrefs.isFormalUser(getContext()) && model.isLocked() && !PreviewPermission.canPreviewWorkout(model.isTrysee());
                holder.setVisible(R.id.lock, lockVisible);
                boolean markVisible = PreviewPermission.canPreviewWorkout(model.isTrysee()) && model.isLocked() && !UserPrefs.isFormalUser(getContext());
                ImageView mark = holder.getView(R.id.mark);
                if (markVisible) {
                    mark.setVisibility(View.VISIBLE);
                } else {
                    mark.setVisibility(View.GONE);
                }
                holder.setText(R.id.tvTitle, model.getTitle());
                holder.setText(R.id.tvCalDurtion, getDurationText(model));
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = String.valueOf(model.getLesson_id());
                        UmengStatistics.getInstance().logEventWithLabel("FIND_BIG_IMG_LESSON_CLICK_WITH_PARAM", id);
                        AppRouter.navigateToDetails(getActivity(), String.valueOf(model.getLesson_id()), model.isLocked(), model.isTrysee(), "FindRecmdLesson");
                    }
                });
            }
        }

        String getDurationText(Recommend3Model.ListModel model) {
            // Chooses a string by which values are non-zero. Both give the combined text, one
            // gives its own text, and neither gives an empty string. Example: duration 600 with
            // calorie 0 yields the duration string with 10. Duration 0 with calorie 120 yields the
            // calorie string with 120.
            int duration = model.getDuration();
            int calorie = model.getCalorie();
            if (duration != 0 && calorie != 0) {
                return getString(R.string.lesson_duration_calorie, String.valueOf(Math.round(duration / 60f)), String.valueOf(calorie));
            } else if (calorie != 0) {
                return getString(R.string.lesson_duration_calorie_cal, String.valueOf(calorie));
            } else if (duration != 0) {
                return getString(R.string.lesson_duration_calorie_dur, String.valueOf(Math.round(duration / 60f)));
            } else {
                return "";
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_recmd3_layout;
        }
    }

    private class TitleBinder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            // Also requires data to be a String, so only rows that buildItems created as titles
            // match this delegate.
            return t != null && t.type == ItemModel.TYPE_TITLE && t.data instanceof String;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                holder.setText(R.id.tvTitle, (String) data.data);
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_title_layout;
        }
    }

    private class HeightHolderBinder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            // Matches only spacer rows whose data is an Integer height in dp.
            return t != null && t.type == ItemModel.TYPE_HEIGHT && t.data instanceof Integer;
        }

        @Override
        public void convert(ViewHolder holder, ItemModel data, int position) {
            if (data.data != null) {
                int height = (Integer) data.data;
                View heightView = holder.getView(R.id.heightHolder);
                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(getActivity(), height));
                heightView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.discovery_height_holder_layout;
        }
    }

    /**
     * Configures a SelfRenderAdView for each ad row on every bind. It sets a placeholder, the ad
     * id from the configuration, and the slot-specific layout chosen in buildItems, then calls
     * show.
     */
    private class AdBinder implements ItemViewDelegate<ItemModel> {

        @Override
        public boolean isForViewType(ItemModel t, int position) {
            return ItemModel.TYPE_AD == t.type;
        }

        @Override
        public void convert(ViewHolder viewHolder, ItemModel data, int position) {
            if (data.data instanceof AdItem) {
                AdItem adItem = (AdItem)data.data;

                SelfRenderAdView adView = viewHolder.getView(R.id.ad_layout);
                adView.setImagePlaceHolder(R.drawable.no_ad_place_holder);
                adView.setAdId(adItem.ad.data.addata);
                adView.setAdLayoutId(adItem.layoutId);
                // The choice view gets 1 by 1 pixel params pinned to the top.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
                params.gravity = Gravity.TOP;
                adView.setChoiceViewLayout(params);
                adView.setAdListener(new AdEventListener(adItem.ad) {
                    @Override
                    public void onClose(int i) {
                        super.onClose(i);
                        // Closing shows CloseAdDialog. Only after the user picks a reason is that
                        // reason reported and the ad view hidden.
                        new CloseAdDialog().setListener(r -> closeAndHide(adView, r)).showInActivity(getActivity());
                    }

                    private void closeAndHide(SelfRenderAdView selfRenderAdView, String reason) {
                        reportClose(reason);
                        selfRenderAdView.setVisibility(View.GONE);
                    }
                });
                adView.show();
            }
        }

        @Override
        public void onViewHolderCreated(ViewHolder viewHolder) {

        }

        @Override
        public int getLayoutId() {
            return R.layout.self_render_ad_layout;
        }
    }

    /**
     * Pairs an ad configuration with the layout resource for its slot. buildItems assigns style 1,
     * 2 or 3 depending on where the ad sits in the feed.
     */
    private class AdItem {
        Ad ad;
        int layoutId;
    }
}
