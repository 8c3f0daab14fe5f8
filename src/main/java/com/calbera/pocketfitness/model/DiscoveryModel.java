/*
 * Holds the discovery page as Gson decodes it: banners, icons, cards, plans, subjects and three
 * lesson recommendation sections, each a small type with its own item list. Gson fills fields by
 * reflection and builds these classes through their implicit no-arg constructors, so the list
 * initializers run first and an absent list key leaves an empty list. The three recommend item
 * types extend LessonEntry, whose fields Gson fills from the same JSON object, and each adds its
 * own extras. Getters hand back the stored lists themselves.
 */
package com.calbera.pocketfitness.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery page: one section per key; a missing section is null, a section's list is never
 * null. Fields map from JSON keys of the same name.
 */
public class DiscoveryModel {

    /**
     * Each section field stays null when its key is absent, so callers check the section before
     * reading its list.
     */
    private BannerModel banner;
    private IconModel icon;
    private CardModel card;
    private PlanModel plan;
    private SubjectModel subject;
    /**
     * The three recommend sections differ only in their item types, which add different fields to
     * LessonEntry.
     */
    private Recommend1Model recommend1;
    private Recommend2Model recommend2;
    private Recommend3Model recommend3;

    public BannerModel getBanner() {
        return banner;
    }

    public IconModel getIcon() {
        return icon;
    }

    public CardModel getCard() {
        return card;
    }

    public PlanModel getPlan() {
        return plan;
    }

    public SubjectModel getSubject() {
        return subject;
    }

    public Recommend1Model getRecommend1() {
        return recommend1;
    }

    public Recommend2Model getRecommend2() {
        return recommend2;
    }

    public Recommend3Model getRecommend3() {
        return recommend3;
    }

    public static class BannerModel {
        private List<ListModel> list = new ArrayList<>();

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            private String img;
            /**
             * Target of a tap, kept as the raw string from the reply; nothing here parses it.
             */
            private String router;

            public String getImg() {
                return img;
            }

            public String getRouter() {
                return router;
            }
        }
    }

    public static class IconModel {
        private List<ListModel> list = new ArrayList<>();

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            private String img;
            private String title;
            /**
             * Raw route string as sent, like the banner's router.
             */
            private String router;

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }

            public String getRouter() {
                return router;
            }
        }
    }

    public static class CardModel {
        private List<ListModel> list = new ArrayList<>();

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            private String img;
            private String title;
            /**
             * Null when the reply has no desc for the card.
             */
            private String desc;
            private String router;

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getRouter() {
                return router;
            }
        }
    }

    public static class PlanModel {
        /**
         * Section heading, null when absent; the list is filled independently of it.
         */
        private String title;
        private List<ListModel> list = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            /**
             * Snake_case field names match the JSON keys because no SerializedName is set, so
             * renaming a field breaks its mapping. The id is kept as a string exactly as sent.
             */
            private String plan_id;
            private String title;
            private String desc;
            private String img;
            private String mark;

            public String getPlan_id() {
                return plan_id;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getImg() {
                return img;
            }

            public String getMark() {
                return mark;
            }
        }
    }

    public static class SubjectModel {
        private List<ListModel> list = new ArrayList<>();

        public List<ListModel> getList() {
            return list;
        }

        public static class ListModel {
            /**
             * Kept as a string as sent, and named like its JSON key.
             */
            private String subject_id;
            private String img;
            private String mark;

            public String getSubject_id() {
                return subject_id;
            }

            public String getImg() {
                return img;
            }

            public String getMark() {
                return mark;
            }
        }
    }

    /** Lesson fields shared by the three recommend sections. */
    public static class LessonEntry {
        /**
         * Fields are matched by name to the JSON keys, so lesson_id keeps its snake_case spelling.
         */
        private String lesson_id;
        private String title;
        private String image;
        /**
         * Reads false when the key is absent.
         */
        private boolean locked;
        /**
         * Also false when the key is absent.
         */
        private boolean trysee;

        public String getLesson_id() {
            return lesson_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isTrysee() {
            return trysee;
        }
    }

    public static class Recommend1Model {
        private String title;
        private List<ListModel> list = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<ListModel> getList() {
            return list;
        }

        /**
         * Gson also fills the inherited LessonEntry fields of each item from the same JSON object.
         */
        public static class ListModel extends LessonEntry {
            /**
             * Reads either duration or duation; if a reply carries both, Gson keeps the one it
             * meets last.
             */
            @SerializedName(value = "duration", alternate = {"duation"})
            private int duration;
            /**
             * Reads 0 when the key is absent.
             */
            private int calorie;
            private String tag;
            private String difficulty;

            /** Length in seconds. */
            public int getDuration() {
                // Example: 1800 is a 30-minute lesson, and an absent key gives 0.
                return duration;
            }

            public int getCalorie() {
                return calorie;
            }

            public String getTag() {
                return tag;
            }

            public String getDifficulty() {
                return difficulty;
            }
        }
    }

    public static class Recommend2Model {
        private String title;
        private List<ListModel> list = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<ListModel> getList() {
            return list;
        }

        /**
         * Carries a description and a preview clip instead of duration and calorie.
         */
        public static class ListModel extends LessonEntry {
            private String desc;
            /**
             * Filled from either clips or lesson_clips; when both appear, the last one read wins.
             */
            @SerializedName(value = "clips", alternate = {"lesson_clips"})
            private String clips;

            public String getDesc() {
                return desc;
            }

            /** Preview clip URL. */
            public String getClips() {
                // Null when neither key is present.
                return clips;
            }
        }
    }

    public static class Recommend3Model {
        private String title;
        private List<ListModel> list = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<ListModel> getList() {
            return list;
        }

        /**
         * Like the first recommend item, but without tag and difficulty.
         */
        public static class ListModel extends LessonEntry {
            /**
             * Accepts the same two keys as the first recommend section's duration.
             */
            @SerializedName(value = "duration", alternate = {"duation"})
            private int duration;
            private int calorie;

            /** Length in seconds. */
            public int getDuration() {
                // Example: 600 means a 10-minute lesson.
                return duration;
            }

            public int getCalorie() {
                return calorie;
            }
        }
    }
}
