/*
 * Sugar table of lesson rows shaped like the other lesson models, except that the title is read
 * from the JSON key lesson_title rather than title. @Keep preserves field names for Gson and
 * Sugar.
 */
package com.calbera.pocketfitness.db.model;

import androidx.annotation.Keep;

import com.orm.dsl.Table;
import com.calbera.pocketfitness.db.HiitSugarRecord;
import com.google.gson.annotations.SerializedName;

@Keep
@Table
public class LessonOnlineModel extends HiitSugarRecord {

    @SerializedName("lesson_id")
    public String lessonId;
    @SerializedName("image")
    public String lessonImage;
    @SerializedName("lesson_title")
    public String lessonTitle;
    public String clips;
    public int duration;
    public int calorie;
    public String router;
    public boolean locked;
    @SerializedName("u_timestamp")
    public long updatedTime;

}
