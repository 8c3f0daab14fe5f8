/*
 * Chooses one marketing entry to show from a server list, in two kinds: floating banners and
 * dialogs. For each kind, getFloatTypeModel and getMarketingType look for a renew entry first and
 * fall back to a normal one. Banners are filtered by a per-entry open count in preferences under
 * marketingBannerPrefix plus did. Dialogs are filtered by a last-shown time under
 * marketingTimeKeyPrefix plus did, allowing one per calendar day. Every lookup reads the list held
 * in dialog; without a dialog the list is empty and every lookup returns null.
 */
package com.calbera.pocketfitness.model;

import android.content.Context;
import android.util.Log;

import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MarketingModel implements Serializable {

    /**
     * Type codes matched against ListModel.getType; both banner codes are private, so outside code
     * sees only the dialog codes.
     */
    private static final int TYPE_FLOAT_BANNER = 1;

    public static final int TYPE_MARKETING_DIALOG = 2;

    public static final int TYPE_RENEW_DIALOG = 3;

    private static final int TYPE_RENEW_BANNER = 4;

    private DialogModel dialog;

    /**
     * Renew banners win over normal ones. Example: a normal banner with did 5 and no stored count,
     * plus a renew banner with did 7 and count 2, skips did 7 and returns did 5. A null context
     * returns null without touching preferences.
     */
    public DialogModel.ListModel getFloatTypeModel(Context context){
        if (null == context){
            return null;
        }
        DialogModel.ListModel model = getRenewFloatType(context);
        if (null != model){
            return model;
        }
        model = getNormalFloatType(context);
        if (null != model){
            return model;
        }
        return null;
    }

    /**
     * Scans the whole list in order and returns the first normal banner whose stored count is zero
     * or below. A missing key defaults to -1, so a banner never opened qualifies; an opened one is
     * skipped and the scan goes on.
     */
    private DialogModel.ListModel getNormalFloatType(Context context){

        if (null == context){
            return null;
        }
        List<DialogModel.ListModel> listModels = getMarketingList();
        if (listModels.size()>0){
            for (DialogModel.ListModel model : listModels){
                if (model.getType() == TYPE_FLOAT_BANNER){
                    int openCount = (int) PreferenceUtils.get(context, PreferenceUtils.marketingBannerPrefix + model.getDid(), -1);
                    if (openCount<=0){
                        return model;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getNormalFloatType, but for TYPE_RENEW_BANNER entries; it also continues past
     * banners already opened.
     */
    private DialogModel.ListModel getRenewFloatType(Context context){
        if (null == context){
            return null;
        }
        List<DialogModel.ListModel> listModels = getMarketingList();
        if (listModels.size()>0){
            for (DialogModel.ListModel model : listModels){
                if (model.getType() == TYPE_RENEW_BANNER){
                    int openCount = (int) PreferenceUtils.get(context, PreferenceUtils.marketingBannerPrefix + model.getDid(), -1);
                    if (openCount<=0){
                        return model;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Renew dialogs win over normal marketing dialogs; null results from both give null.
     */
    public DialogModel.ListModel getMarketingType(Context context){
        if (null == context){
            return null;
        }
        DialogModel.ListModel model = getRenewMarketingType(context);
        if (null != model){
            return model;
        }
        model = getNormalMarketingType(context);
        if (null != model){
            return model;
        }
        return null;
    }

    /**
     * Only the first TYPE_MARKETING_DIALOG entry is considered: the break stops the loop even when
     * that entry fails checked. Example: dialogs did 3, shown today, then did 4, never shown, give
     * null because did 4 is never reached. A null context is caught inside checked, so the result
     * is null.
     */
    private DialogModel.ListModel getNormalMarketingType(Context context){
        List<DialogModel.ListModel> listModels = getMarketingList();
        if (listModels.size()>0){
            for (DialogModel.ListModel model : listModels){
                if (model.getType() == TYPE_MARKETING_DIALOG){
                    if (checked(context, model.getDid())){
                        return model;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Like getNormalMarketingType, only the first TYPE_RENEW_DIALOG entry is checked before the
     * loop stops.
     */
    private DialogModel.ListModel getRenewMarketingType(Context context){
        if (null == context){
            return null;
        }
        List<DialogModel.ListModel> listModels = getMarketingList();
        if (listModels.size()>0){
            for (DialogModel.ListModel model : listModels){
                if (model.getType() == TYPE_RENEW_DIALOG){
                    if (checked(context, model.getDid())){
                        return model;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Gives an empty list instead of null when no dialog is set, so callers can loop without a
     * null check on dialog.
     */
    private List<DialogModel.ListModel> getMarketingList(){
        if (null != dialog){
            return dialog.getList();
        }
        return new ArrayList<>();
    }

    /**
     * Builds a fixed renew-banner entry with did 9999.
     */
    private DialogModel.ListModel mockModel(){
        DialogModel.ListModel model = new DialogModel.ListModel();
        model.setDid(9999);
        model.setTitle("测试");
        model.setDesc("测试描述");
        model.setImg("https://cdn.example/relianba/pic/yxt2.gif");
        model.setType(TYPE_RENEW_BANNER);
        return model;
    }

    public DialogModel getDialog() {
        return dialog;
    }

    public void setDialog(DialogModel dialog) {
        this.dialog = dialog;
    }


    /**
     * Returns false for a null context or a did of zero or less, so an entry left at the default
     * did of -1 never qualifies. A missing time key defaults to 0L, meaning never shown, and gives
     * true. Otherwise it is true only when the stored time falls on a different day from now
     * according to AppUtils.isSameDay. Example: last shown yesterday at 23:00 and checked today at
     * 08:00 gives true. This method only reads the key and records no new time.
     */
    private boolean checked(Context context, int did){
        if (null == context || did <=0 ){
            return false;
        }
        Long lastTime = (Long) PreferenceUtils.get(context, PreferenceUtils.marketingTimeKeyPrefix + did, 0L);
        if (null == lastTime){
            lastTime = 0L;
        }
        if (lastTime == 0){
            Log.d("xxnjdlys", " check marketing did: " + did +" true ");
            return true;
        }
        long currentTime = System.currentTimeMillis();
        boolean result = (!AppUtils.isSameDay(lastTime, currentTime));
        Log.d("xxnjdlys", " check marketing did: " + did +" " + result);
        return result;
    }

    /**
     * Wrapper around the entry list, which starts empty.
     */
    public static class DialogModel implements Serializable {
        private List<ListModel> list = new ArrayList<>();

        /**
         * One marketing entry; did starts at -1, which fails checked until a positive id is set,
         * and buttons starts as an empty list.
         */
        public static class ListModel implements Serializable{
            private int did = -1;
            private String title;
            private String desc;
            private int type;
            private String img;
            private String router;
            private List<ButtonsModel> buttons = new ArrayList<>();

            public int getDid() {
                return did;
            }

            public void setDid(int did) {
                this.did = did;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getRouter() {
                return router;
            }

            public void setRouter(String router) {
                this.router = router;
            }

            public List<ButtonsModel> getButtons() {
                return buttons;
            }

            public void setButtons(List<ButtonsModel> buttons) {
                this.buttons = buttons;
            }

            /**
             * A dialog button with its text, a focus flag and a router.
             */
            public static class ButtonsModel implements Serializable {

                private String text;
                private boolean focus;
                private String router;

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public boolean isFocus() {
                    return focus;
                }

                public void setFocus(boolean focus) {
                    this.focus = focus;
                }

                public String getRouter() {
                    return router;
                }

                public void setRouter(String router) {
                    this.router = router;
                }
            }
        }

        public List<ListModel> getList() {
            return list;
        }

        public void setList(List<ListModel> list) {
            this.list = list;
        }
    }

}
