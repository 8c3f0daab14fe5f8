/*
 * Single entry point the app uses for a signed-in user's history, favourites and training totals;
 * each is handled by its own strategy object that lives as long as the singleton. sync fetches
 * everything online and hands each part to the matching replaceAll. The add, remove, clear and get
 * methods pass straight through to one strategy. Results reach screens as SyncEvent posts on the
 * event bus rather than as return values, because each network-backed change finishes in a
 * callback.
 */
package com.calbera.pocketfitness.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.OperHistoryModel;
import com.calbera.pocketfitness.model.UserOnlineDataModel;
import com.calbera.pocketfitness.model.UserTrainingModel;
import com.calbera.pocketfitness.utils.LogUtils;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;

import java.util.List;

public class SyncManager {
    /**
     * Built lazily by getInstance; the three strategies and their counters are created with it.
     */
    private static SyncManager instance;
    private TrainingSync trainingSync;
    private HistorySync historySync;
    private CollectionSync collectionSync;
    private Context appContext;
    private boolean synced = false; //是否已同步

    private SyncManager() {
        trainingSync = new TrainingSync();
        historySync = new HistorySync();
        collectionSync = new CollectionSync();
    }

    /**
     * Checks once without the lock and again inside it, so a single instance is built even when
     * two threads arrive first together.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }


        return instance;
    }

    //===============Sync
    public void sync(Context context) {
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        // Keeping the application context means the callback below, and the retry it may start, do
        // not hold on to the caller's Activity.
        appContext = context.getApplicationContext();
        String uid = UserPrefs.getUid(context);
        // Example: history counter 3 and collection counter 5 give seq 8; if a favourite add
        // succeeds during the fetch, the sum becomes 9, the answer is dropped and sync runs again.
        // Training is left out of the sum, so training changes never cause a retry.
        final int seq = historySync.getCounter() + collectionSync.getCounter();
        ApiClient.getInstance().fetchOnlineUserData(uid, new ResultCallback<UserOnlineDataModel>() {
            @Override
            public void onSuccess(UserOnlineDataModel bean) {
                // A favourite or history change that completed while this answer was on its way
                // may be missing from it, and the replacement would drop it: ask again.
                if (historySync.getCounter() + collectionSync.getCounter() != seq) {
                    sync(appContext);
                    return;
                }
                // History and collections are written on the io scheduler and each posts
                // ACTION_REPLACE afterwards; training is written to preferences directly and posts
                // no event.
                historySync.replaceAll(appContext, bean.historys);
                collectionSync.replaceAll(appContext, bean.collections);
                trainingSync.replaceAll(appContext, bean.training);
                // Set as soon as the three replacements have been started, not when their
                // background writes finish.
                synced = true;
            }
        });
    }

    //====================Training
    public void recordTraining(Context context, long cycles, long cals) {
        // The stored day count is passed through unchanged, so recording adds cycles and calories
        // but leaves days as they were.
        int days = (int) PreferenceUtils.get(context, PreferenceUtils.trainingDays, 0);
        trainingSync.upload(context, new UserTrainingModel(cycles, days, cals));
    }

    public UserTrainingModel getTraining(Context context) {
        return trainingSync.load(context);
    }

    public void clearTraining(Context context) {
        trainingSync.clear(context);
    }

    public int nextTrainingSeq() {
        // Goes through TrainingSync.getCounter, which also advances the training counter on each
        // read.
        return this.trainingSync.getCounter();
    }


    //===============History
    public void addHistory(Context context, String lesson) {
        historySync.upload(context, lesson);
    }

    /**
     * Sends the lesson as a ranked history entry. The answer's duration and calories are added to
     * the local training totals, but the history table is not updated here.
     */
    public void reportLessonDone(final Context context, String lessonSerial) {
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        String uid = UserPrefs.getUid(context);

        ApiClient.getInstance().addHistoryRanked(uid, lessonSerial, new ResultCallback<OperHistoryModel>() {
            @Override
            public void onSuccess(OperHistoryModel bean) {
                SyncManager.getInstance().recordTraining(context, bean.historyModel.duration, bean.historyModel.calorie);
                LogUtils.logUser("lesson play done data online.");
            }
        });
    }

    public void clearHistory(Context context) {
        historySync.clear(context);
    }

    public int nextHistorySeq() {
        return this.historySync.getCounter();
    }

    public <T> List<T> getHistory(Context context) {
        return (List) historySync.load(context);
    }

    //===============Collection
    public void addCollection(Context context, String lesson) {
        collectionSync.upload(context, lesson);
    }

    public void removeCollection(Context context, String lesson) {
        // Removal needs the stored row, so a lesson that is not in the local table sends no
        // request.
        LessonCollectionModel collection = this.findCollection(context, lesson);
        if (collection != null) {
            collectionSync.delete(context, collection);
        }
    }

    public @Nullable
    LessonCollectionModel findCollection(Context context, String lessonId) {
        List<LessonCollectionModel> collections = collectionSync.load(context);
        if (collections != null && collections.size() > 0) {
            for (LessonCollectionModel item : collections) {
                if (String.valueOf(lessonId).equals(item.lessonId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void clearCollections(Context context) {
        collectionSync.clear(context);
    }

    public int nextCollectionSeq() {
        return this.collectionSync.getCounter();
    }

    public <T> T getCollections(Context context) {
        return (T) collectionSync.load(context);
    }

    ///////////////////EventBus
    public static class SyncEvent<T> {
        /**
         * type is one of the TYPE_ values and action one of the ACTION_ values. The two sets share
         * numbers (1 is both TYPE_HISTORY and ACTION_SAVE), so each must be read from its own
         * field. data holds the saved model on save, the lesson id on a collection delete, and an
         * empty string or null on clear and replace.
         */
        public int type;
        public int action;
        public T data;

        public SyncEvent(int type, int action, T data) {
            this.type = type;
            this.action = action;
            this.data = data;
        }

        public static <T> SyncEvent of(int type, int action, T data) {
            return new SyncEvent(type, action, data);
        }

    }

    ///////////////////////Constants
    public static final int TYPE_HISTORY = 1;
    public static final int TYPE_TRAINING = 2;
    public static final int TYPE_COLLECTION = 3;

    /////////////ACTION
    public static final int ACTION_SAVE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_CLEAR = 3;
    public static final int ACTION_REPLACE = 4;
}
