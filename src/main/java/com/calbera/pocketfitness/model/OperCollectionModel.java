/*
 * Server reply to a lesson collection operation: a status code and the collection record.
 */
package com.calbera.pocketfitness.model;

import android.text.TextUtils;

import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.google.gson.annotations.SerializedName;

public class OperCollectionModel {

    public int status;

    @SerializedName("collect")
    public LessonCollectionModel collectionModel;

    /**
     * True only when the record exists and its lessonId is non-empty, whatever the status.
     */
    public boolean isRight(){
        return null != collectionModel && !TextUtils.isEmpty(collectionModel.lessonId);
    }

    /**
     * Only a status of exactly 1 counts as success.
     */
    public boolean statusRight(){
        return 1 == status;
    }

}
