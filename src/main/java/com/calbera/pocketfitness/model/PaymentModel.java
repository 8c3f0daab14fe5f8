/*
 * Holds the membership page as Gson decodes it: a banner list, a tips block, the products on sale,
 * a features block and an icon strip. The lists and the icons block are created up front through
 * the implicit no-arg constructors, so a reply lacking them leaves them empty, while tips and
 * features stay null when absent. Where a field is annotated, product keys may arrive in either
 * camelCase or snake_case.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership page: banners, rolling tips, products, features and icons. Lists start non-null;
 * fields map from JSON keys of the same name unless annotated.
 */
public class PaymentModel {

    private List<BannerModel> banners = new ArrayList<>();
    /**
     * Null when the reply has no tips key, so check it before reading its list.
     */
    private TipsModel tips;
    private List<ProductsModel> products = new ArrayList<>();
    /**
     * Null when absent, just like tips.
     */
    private FeaturesModel features;
    /**
     * Built eagerly, so a reply without an icons key still gives an empty icon list.
     */
    private IconsModel icons = new IconsModel();

    public List<BannerModel> getBanners() {
        return banners;
    }

    public TipsModel getTips() {
        return tips;
    }

    public List<ProductsModel> getProducts() {
        return products;
    }

    public FeaturesModel getFeatures() {
        return features;
    }

    public IconsModel getIcons() {
        return icons;
    }

    public static class BannerModel {
        private String img;
        private String title;
        /**
         * A banner's own tips string, separate from the page's tips block.
         */
        private String tips;
        private String router;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getTips() {
            return tips;
        }

        public String getRouter() {
            return router;
        }
    }

    public static class TipsModel {
        /**
         * Snake_case name matches its JSON key, since no annotation renames it.
         */
        private String tip_icon;
        private List<ListModel> list = new ArrayList<>();

        public String getTip_icon() {
            return tip_icon;
        }

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            private String title;
            private String router;

            public String getTitle() {
                return title;
            }

            public String getRouter() {
                return router;
            }
        }
    }

    public static class ProductsModel {
        /**
         * Accepts productId or product_id; with both present, the one read last wins.
         */
        @SerializedName(value = "productId", alternate = {"product_id"})
        private String productId;
        private String title;
        /**
         * The display price is kept as the string sent, while originalprice is a number; nothing
         * here converts between them.
         */
        private String price;
        /**
         * Color values are strings as sent and are not parsed here.
         */
        private String displaycolor;
        /**
         * Reads 0.0 when the key is absent.
         */
        private double originalprice;
        private String originalcolor;
        private String offcontent;
        private String offcolor;
        private String officon;
        /**
         * Period text as sent, with no parsing into a duration here.
         */
        private String period;
        private String image;
        /**
         * Accepts imageSelected or image_selected; image is the unselected form.
         */
        @SerializedName(value = "imageSelected", alternate = {"image_selected"})
        private String imageSelected;
        /**
         * Starts empty, so a product without links gives an empty list.
         */
        private List<LinkMode> links = new ArrayList<>();

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDisplaycolor() {
            return displaycolor;
        }

        public double getOriginalprice() {
            return originalprice;
        }

        public String getOriginalcolor() {
            return originalcolor;
        }

        public String getOffcontent() {
            return offcontent;
        }

        public String getOffcolor() {
            return offcolor;
        }

        public String getOfficon() {
            return officon;
        }

        public String getPeriod() {
            return period;
        }

        public String getImage() {
            return image;
        }

        public String getImageSelected() {
            return imageSelected;
        }

        public List<LinkMode> getLinks() {
            return links;
        }
    }

    /**
     * A link text and its target, both kept as sent.
     */
    public static class LinkMode {
        private String text;
        private String link;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }

    public static class FeaturesModel {
        private String title;
        private List<ListModel> list = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            private String title;
            private String content;
            private String image;
            /**
             * Raw route string, as on the other router fields.
             */
            private String router;

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getImage() {
                return image;
            }

            public String getRouter() {
                return router;
            }
        }
    }

    public static class IconsModel {
        /**
         * Each icon entry holds only an image.
         */
        private List<ListModel> list = new ArrayList<>();

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            private String image;

            public String getImage() {
                return image;
            }
        }
    }
}
