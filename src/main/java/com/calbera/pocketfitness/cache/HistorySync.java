/*
 * Mirrors the user's lesson history between the server and the local LessonHistoryModel table.
 * upload and clear send the change; when the server reports success they update the table, post a
 * TYPE_HISTORY SyncEvent and bump the counter that SyncManager compares around a full fetch.
 * replaceAll reconciles the table with a whole server list on the io scheduler, and load returns
 * the rows newest first. upload and clear return at once when no uid is stored.
 */
package com.calbera.pocketfitness.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.calbera.pocketfitness.db.DbUtils;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.HttpResult;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.OperHistoryModel;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HistorySync implements SyncStrategy {
    /**
     * Counts server-confirmed history changes; it starts at zero and only its change across a
     * request is used.
     */
    private int counter;

    public HistorySync() {

    }

    @Override
    public int getCounter() {
        return this.counter;
    }

    @Override
    public void increment() {
        this.counter++;
    }

    @Override
    public <T> void upload(Context context, T data) {
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        String uid = UserPrefs.getUid(context);
        // data must be the lesson serial as a String, or this cast throws before the request.
        String lessonSerial = (String) data;
        ApiClient.getInstance().addHistory(uid, lessonSerial, new ResultCallback<OperHistoryModel>() {

                    @Override
                    public void onSuccess(OperHistoryModel bean) {
                        // A reply that is not right changes nothing locally and leaves the counter
                        // as it was.
                        if (!bean.isRight()) return;
                        // Reusing the id of the row for the same lesson makes save target it, so
                        // replaying a lesson updates its one row instead of adding another.
                        LessonHistoryModel history = DbUtils.findWithQueryFirst(LessonHistoryModel.class, "LESSON_ID = ?", bean.historyModel.lessonId);
                        if (history != null) {
                            bean.historyModel.setId(history.getId());
                        }
                        bean.historyModel.save();
                        // The event carries the saved model, so listeners get the server's copy
                        // with the local id.
                        EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_HISTORY, SyncManager.ACTION_SAVE, bean.historyModel));
                        HistorySync.this.increment();
                    }
                });
    }

    @Override
    public <T> void delete(Context context, T data) {

    }

    @Override
    public void clear(Context context) {
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        String uid = UserPrefs.getUid(context);
        ApiClient.getInstance().cleanHistory(uid, new ResultCallback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult bean) {
                if (!bean.isRight()) return;
                DbUtils.deleteAll(LessonHistoryModel.class);
                // Unlike the collection clear, this event's data is null.
                EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_HISTORY, SyncManager.ACTION_CLEAR, null));
                HistorySync.this.increment();
            }
        });
    }

    @Override
    public <T> void replaceAll(Context context, T listObj) {
        ArrayList<LessonHistoryModel> list = (ArrayList<LessonHistoryModel>) listObj;
        Observable.just(list).map(new Func1<ArrayList<LessonHistoryModel>, Boolean>() {  //耗时操作放置到线程
            @Override
            public Boolean call(ArrayList<LessonHistoryModel> list) {
                // Example: local rows A(id 1) and B(id 2), incoming A and C; A takes id 1, B is
                // deleted and C is saved as new.
                List<LessonHistoryModel> historys = DbUtils.findAll(LessonHistoryModel.class);
                Iterator<LessonHistoryModel> it = historys.iterator();
                while (it.hasNext()) {
                    LessonHistoryModel localItem = it.next();
                    boolean isDelete = true;
                    for (LessonHistoryModel updateItem : list) {
                        // A null lessonId on an incoming item throws here; saveInTx is then
                        // skipped and onError only logs.
                        if (updateItem.lessonId.equals(localItem.lessonId)) {
                            // Two incoming items sharing a lessonId both receive this local id.
                            updateItem.setId(localItem.getId());
                            isDelete = false;
                        }
                    }
                    if (isDelete) {
                        DbUtils.delete(localItem);
                    }
                }

                // Saves every incoming item in one call: the matched ones under their old ids, the
                // others as new rows.
                DbUtils.saveInTx(list);
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i("SyncDebug","Throwable L "+e);
            }

            @Override
            public void onNext(Object aBoolean) {
                logValue((Boolean) aBoolean);
                // Posted on the main thread, where the screens' subscribers redraw; an exception
                // in call skips it and is only logged in onError.
                EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_HISTORY, SyncManager.ACTION_REPLACE, null));
            }

            public void logValue(Boolean aBoolean) {
                Log.i("SyncDebug","onNext L "+aBoolean);
            }
        });
    }

    @Override
    public <T> T load(Context context) {

        String whereClause = "";
        String[] whereArgs = null;
        String groupBy = "";
        // Empty clauses select all rows; UPDATED_TIME desc returns the latest lesson first.
        String orderBy = "UPDATED_TIME desc";
        String limit = "";
        List<LessonHistoryModel> list = DbUtils.findWithQuery(LessonHistoryModel.class, whereClause, whereArgs, groupBy, orderBy, limit);
        // Unchecked cast: the caller must expect a List of LessonHistoryModel.
        return (T) list;
    }
}
