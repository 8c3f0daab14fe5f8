/*
 * Content for a payment page: header banners, purchasable products, a feature list and a tips
 * block. getBanner and getPriorityProduct return the first element of their list or null, and
 * getCommentUnlockData returns tips only when its title is non-empty. isEmpty treats the page as
 * empty when either list is null or both lists are empty. mockData builds a fixed page with one
 * banner, three products and three features.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PayModel {
    /**
     * Lists and blocks start non-null, so a missing key leaves empty values; the accessors below
     * still check for null.
     */
    public List<Banner> banners = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    @SerializedName("features")
    public Feature feature = new Feature();
    @SerializedName("tips")
    public Unlock tips = new Unlock();

    public Banner getBanner() {
        if (banners != null && !banners.isEmpty()) {
            return banners.get(0);
        }
        return null;
    }

    /**
     * Takes whatever product comes first in the server order; there is no sorting.
     */
    public Product getPriorityProduct() {
        if (products != null && !products.isEmpty()) {
            return products.get(0);
        }
        return null;
    }

    /**
     * The tips != null check repeats the one in isCommentUnlockChecked. Example: tips with title
     * "" returns null, while a title "x" returns the tips object.
     */
    public Unlock getCommentUnlockData(){
        if (tips != null && isCommentUnlockChecked()){
            return tips;
        }
        return null;
    }

    /**
     * A feature section title with its list of Unlock items.
     */
    public static class Feature {
        public String title;
        public List<Unlock> list = new ArrayList<>();
    }

    /**
     * Shared by the feature list and the tips block: title, content, desc, icon and router.
     */
    public static class Unlock {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("desc")
        public String desc;
        @SerializedName("icon")
        public String icon;
        @SerializedName("router")
        public String router;
    }

    /**
     * price is the amount charged and displayPrice a second figure shown beside it, as mockData
     * sets monthly to 6.99 against 12.99 with "30% OFF".
     */
    public static class Product {
        @SerializedName("type")
        public int type;
        @SerializedName("product_id")
        public String product_id;
        public String title;
        public String desc;
        @SerializedName("price")
        public double price;
        @SerializedName("corner")
        public String cornerImage;
        @SerializedName("officon")
        public String offIcon;
        @SerializedName("offcontent")
        public String offContent;
        @SerializedName("displayprice")
        public double displayPrice;
        public String period;
        public String color;
        /**
         * Has no SerializedName, so Gson reads it only from a key named isRetry.
         */
        public boolean isRetry;
    }

    /**
     * Only the monthly product gets the off fields and a displayPrice; the quarterly and yearly
     * ones keep 0 and null.
     */
    public static PayModel mockData() {
        PayModel data = new PayModel();
        Banner headerBanner = new Banner();
        headerBanner.title = "CUSTOMIZED\nWOROUTS FOR YOU";
        headerBanner.tips = "Created and recorded by certified finess coaches";
        headerBanner.img = "http://ww1.sinaimg.cn/large/006tKfTcly1fjy063j4wkj30u00lo405.jpg";
        data.banners.add(headerBanner);

        Product productMonthly = new Product();
        productMonthly.title = "MONTHLY";
        productMonthly.desc = "A humburg or healthy figure";
        productMonthly.price = 6.99;
        productMonthly.period = "/ MONTH";
        productMonthly.offIcon = "";
        productMonthly.offContent = "30% OFF";
        productMonthly.displayPrice = 12.99;
        data.products.add(productMonthly);

        Product productQuarterly = new Product();
        productQuarterly.title = "QUARTERLY";
        productQuarterly.desc = "A pizza or a beautiful figure";
        productQuarterly.price = 16.99;
        productQuarterly.period = "/ QUARTER";
        data.products.add(productQuarterly);

        Product productYearly = new Product();
        productYearly.title = "YEARLY";
        productYearly.desc = "New clothes or a slender figure";
        productYearly.price = 49.9;
        productYearly.period = "/ YEAR";
        data.products.add(productYearly);

        data.feature.title = "Premium Features";
        Unlock featureUnLock = new Unlock();
        featureUnLock.icon = "http://ww4.sinaimg.cn/large/006tKfTcly1fjy5fzu07pj3028028dfl.jpg";
        featureUnLock.title = "Ulock Premium";
        featureUnLock.content = "Unlock all premium\nworkouts";
        data.feature.list.add(featureUnLock);

        Unlock featureFast = new Unlock();
        featureFast.icon = "http://ww1.sinaimg.cn/large/006tKfTcly1fjy5f9laljj3028028dfm.jpg";
        featureFast.title = "Fast Download";
        featureFast.content = "Get fit and lose weight\nin 28 days";
        data.feature.list.add(featureFast);

        Unlock featureWeightLoss = new Unlock();
        featureWeightLoss.icon = "http://ww4.sinaimg.cn/large/006tKfTcly1fjy5geqp8wj3028028dfm.jpg";
        featureWeightLoss.title = "Fast Weightloss";
        featureWeightLoss.content = "Exclusive premium\ndownload services";
        data.feature.list.add(featureWeightLoss);
        return data;
    }

    /**
     * One non-empty list is enough: banners empty and products holding one item gives false, but a
     * null list gives true even if the other has items.
     */
    public boolean isEmpty(){
        return null == banners || null == products ||(banners.isEmpty() && products.isEmpty());
    }

    /**
     * Requires a non-null tips whose title is non-null and non-empty.
     */
    public boolean isCommentUnlockChecked(){
        return tips != null && tips.title != null && !tips.title.isEmpty();
    }

}
