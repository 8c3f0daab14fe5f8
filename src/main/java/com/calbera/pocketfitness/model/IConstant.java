/*
 * Shared constants in three groups: playable status codes 0 to 2, item type strings and widget
 * type strings.
 */
package com.calbera.pocketfitness.model;

public interface IConstant {

    int PLAYABLE_STATUS_NON_PLAYED = 0;

    int PLAYABLE_STATUS_PLAYED = 1;

    int PLAYABLE_STATUS_PLAYABLE = 2;


    /**
     * Item type names compared as strings, so they must match the incoming text exactly.
     */
    String ITEM_TYPE_REST = "rest";

    String ITEM_TYPE_VIDEO = "video";

    String ITEM_TYPE_TRANSITION = "transition";

    String ITEM_TYPE_GAP = "gap";


    String WIDGET_TYPE_TEXT = "text";

    String WIDGET_TYPE_COUNT_DOWN_TIME = "count_down_time";

    String WIDGET_TYPE_COUNT_NUMBER = "count_number";

    String WIDGET_TYPE_COUNT_DOWN_TIME_CENTER = "count_down_time_center";

}
