/*
 * Keeps the user's favourite lessons in the local LessonCollectionModel table in step with the
 * server. upload, delete and clear send the change first and touch the table only when the server
 * answer reports success; they then post a TYPE_COLLECTION SyncEvent and bump the counter.
 * replaceAll overwrites the table with a full server list off the main thread, and load reads it
 * back newest first. SyncManager compares the counter before and after a full fetch to tell
 * whether a change landed in between. upload, delete and clear do nothing when no uid is stored.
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
import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.HttpResult;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.OperCollectionModel;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CollectionSync implements SyncStrategy {
    /**
     * Counts only server-confirmed changes. It starts at zero and is not reset here, so only how
     * it moves across a request carries meaning.
     */
    private int counter;

    public CollectionSync() {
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
        // With no signed-in uid no request is sent, nothing is stored, no event is posted and the
        // counter stays put.
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        String uid = UserPrefs.getUid(context);
        // data must be a String lesson id; anything else fails this cast before any request goes
        // out.
        ApiClient.getInstance().addCollection(uid, (String) data, new ResultCallback<OperCollectionModel>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(OperCollectionModel bean) {
                // A reply the server marks as not right leaves the table, the event bus and the
                // counter untouched.
                if (!bean.isRight()) return;
                // Giving the returned model the id of an existing row for the same lesson makes
                // the save target that row, so favouriting a lesson twice keeps one row.
                LessonCollectionModel local = DbUtils.findWithQueryFirst(LessonCollectionModel.class, "LESSON_ID = ?", bean.collectionModel.lessonId);
                if (local != null) {
                    bean.collectionModel.setId(local.getId());
                }
                bean.collectionModel.save();
                EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_COLLECTION, SyncManager.ACTION_SAVE, bean.collectionModel));
                // Counted only on success, so a failed add never makes SyncManager.sync fetch
                // again.
                CollectionSync.this.increment();
            }
        });
    }

    @Override
    public <T> void delete(Context context, T data) {
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        // data must be the stored model; only its lessonId goes to the server.
        LessonCollectionModel collectModel = (LessonCollectionModel) data;
        String uid = UserPrefs.getUid(context);
        String lessonId = collectModel.lessonId;
        ApiClient.getInstance().deleteCollection(uid, lessonId, new ResultCallback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult bean) {
                if (!bean.isRight()) return;
                LessonCollectionModel local = DbUtils.findWithQueryFirst(LessonCollectionModel.class, "LESSON_ID = ?", lessonId);
                DbUtils.delete(local);
                // The event carries the lesson id rather than the model, because the row has just
                // been removed.
                EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_COLLECTION, SyncManager.ACTION_DELETE, lessonId));

                CollectionSync.this.increment();
            }
        });
    }

    @Override
    public void clear(Context context) {
        if (TextUtils.isEmpty(UserPrefs.getUid(context))) {
            return;
        }
        String uid = UserPrefs.getUid(context);
        ApiClient.getInstance().cleanCollection(uid, new ResultCallback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult bean) {
                if (!bean.isRight()) return;
                // Every favourite row is removed at once; this event's data is an empty string.
                DbUtils.deleteAll(LessonCollectionModel.class);
                EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_COLLECTION, SyncManager.ACTION_CLEAR, ""));
                CollectionSync.this.increment();
            }
        });
    }

    @Override
    public <T> void replaceAll(Context context, T listObj) {
        // A null list passes through here and fails inside call, which ends only in the onError
        // log.
        ArrayList<LessonCollectionModel> list = (ArrayList<LessonCollectionModel>) listObj;
        // The whole table is read and written inside map, so subscribeOn moves that work to the io
        // scheduler; the subscriber logs and posts the event on the main thread.
        Observable.just(list).map(new Func1<ArrayList<LessonCollectionModel>, Boolean>() {  //耗时操作放置到线程
            @Override
            public Boolean call(ArrayList<LessonCollectionModel> list) {
                // Example: local rows A(id 1) and B(id 2), incoming A and C; A takes id 1, B is
                // deleted, C is saved as a new row. The work grows with local rows times incoming
                // items.
                List<LessonCollectionModel> collections = DbUtils.findAll(LessonCollectionModel.class);
                Iterator<LessonCollectionModel> it = collections.iterator();
                while (it.hasNext()) {
                    LessonCollectionModel localItem = it.next();
                    boolean isDelete = true;
                    for (LessonCollectionModel updateItem : list) {
                        // A null lessonId on an incoming item throws here, so saveInTx is never
                        // reached and the error goes to onError.
                        if (updateItem.lessonId.equals(localItem.lessonId)) {
                            // The matched local id lets saveInTx update that row in place; two
                            // incoming items with the same lessonId both receive it.
                            updateItem.setId(localItem.getId());
                            isDelete = false;
                        }
                    }
                    if (isDelete) {
                        DbUtils.delete(localItem);
                    }
                }

                // All incoming items are saved in one call: the matched ones under their old ids,
                // the rest as new rows.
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
                EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_COLLECTION, SyncManager.ACTION_REPLACE, null));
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
        // Empty clauses select every row; UPDATED_TIME desc puts the most recently updated
        // favourite first.
        String orderBy = "UPDATED_TIME desc";
        String limit = "";
        List<LessonCollectionModel> list = DbUtils.findWithQuery(LessonCollectionModel.class, whereClause, whereArgs, groupBy, orderBy, limit);
        // Unchecked cast: the caller's T must be a List of LessonCollectionModel, or its
        // assignment throws.
        return (T) list;
    }

}
