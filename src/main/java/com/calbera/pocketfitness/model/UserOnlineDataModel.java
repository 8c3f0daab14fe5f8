/*
 * Groups the user data fetched together: a training summary under "training", collected lessons
 * under "collection" and lesson history under "history".
 */
package com.calbera.pocketfitness.model;

import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserOnlineDataModel {

    @SerializedName("training") public UserTrainingModel training;

    @SerializedName("collection") public List<LessonCollectionModel> collections;

    @SerializedName("history") public List<LessonHistoryModel> historys;
}
