/*
 * Sugar table with the same fields and JSON keys as LessonCollectionModel but its own rows.
 * updatedTime becomes the UPDATED_TIME column that DbUtils.last sorts on to pick the newest row.
 */
package com.calbera.pocketfitness.db.model;

import androidx.annotation.Keep;

import com.orm.dsl.Table;
import com.calbera.pocketfitness.db.HiitSugarRecord;
import com.google.gson.annotations.SerializedName;

@Keep
@Table
public class LessonHistoryModel extends HiitSugarRecord {

    @SerializedName("lesson_id")
    public String lessonId;
    @SerializedName("image")
    public String lessonImage;
    @SerializedName("title")
    public String lessonTitle;
    public String clips;
    public int duration;
    public int calorie;
    public String router;
    public boolean locked;
    @SerializedName("u_timestamp")
    public long updatedTime;

}
