/*
 * Server reply to a lesson history operation: a status code and the history record.
 */
package com.calbera.pocketfitness.model;

import android.text.TextUtils;

import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.google.gson.annotations.SerializedName;

public class OperHistoryModel {

    public int status;

    @SerializedName("history")
    public LessonHistoryModel historyModel;

    /**
     * True only when the record exists and its lessonId is non-empty, whatever the status.
     */
    public boolean isRight(){
        return null != historyModel && !TextUtils.isEmpty(historyModel.lessonId);
    }

    /**
     * Only a status of exactly 1 counts as success.
     */
    public boolean statusRight(){
        return 1 == status;
    }

}
