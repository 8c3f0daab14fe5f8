/*
 * Wraps SugarRecord ORM calls in static helpers that catch any Throwable, log it at info level,
 * and return false or null instead of throwing. This lets callers treat a database failure as an
 * ordinary result. Callers must null-check the list and single-row results, because a failure
 * yields null rather than an empty list or an exception.
 */
package com.calbera.pocketfitness.db;

import android.util.Log;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DbUtils {

    public static final String TAG = "DbUtils";

    /**
     * Clears every row of the table mapped to type. Because Throwable is caught, even an Error
     * comes back as false rather than propagating.
     */
    public static <T> boolean deleteAll(Class<T> type){
        try {
            SugarRecord.deleteAll(type);
            return true;
        } catch (Throwable e) {
            Log.i(TAG, "deleteAll:" + e);
            return false;
        }
    }


    public static boolean delete(SugarRecord object){
        try {
            object.delete();
            return true;
        } catch (Throwable e) {
            Log.i(TAG, "delete:" + e);
            return false;
        }
    }

    /**
     * Saves all objects in one SugarRecord transaction, and false means the call threw.
     */
    public static <T> boolean saveInTx(Collection<T> objects){
        try {
            SugarRecord.saveInTx(objects);
            return true;
        } catch (Throwable e) {
            Log.i(TAG, "saveInTx:" + e);
            return false;
        }
    }

    /**
     * Copies the lazy iterator into an ArrayList so the caller gets a fully loaded list. An empty
     * table gives an empty list, while a failure gives null.
     */
    public static <T> List<T> findAll(Class<T> type){
        try {
            Iterator<T> iterator = SugarRecord.findAll(type);
            List<T> items = new ArrayList<>();
            while(iterator.hasNext()){
                items.add(iterator.next());
            }
            return items;
        } catch (Throwable e) {
            Log.i(TAG, "findAll:" + e);
            return null;
        }
    }
    /**
     * The whereClause placeholders are filled from args in order. A failure returns null, so null
     * and "no matches" (empty list) are distinct.
     */
    public static <T> List<T> findWithQuery(Class<T> type, String whereClause, String... args){
        try {
            return SugarRecord.find(type, whereClause, args);
        } catch (Throwable e) {
            Log.i(TAG, "findWithQuery:" + e);
            return null;
        }
    }

    /**
     * Builds the SELECT from NamingHelper's table name and sorts on UPDATED_TIME, so type needs a
     * column of that name, such as the updatedTime field of the lesson models. Returns null both
     * for an empty table and on failure.
     */
    public static <T> T last(Class<T> type) {
        try {
            List<T> tempList = SugarRecord.findWithQuery(type,
                    "SELECT * FROM " +
                            com.orm.util.NamingHelper.toSQLName(type) + " " +
                            "ORDER BY UPDATED_TIME DESC LIMIT 1");
            if (tempList != null && !tempList.isEmpty()) {
                return tempList.get(0);
            }
        } catch (Throwable e) {
            Log.i(TAG, "last" + e);
        }
        return null;
    }

    /**
     * Loads every match and keeps only the first, giving null when nothing matches or the query
     * throws.
     */
    public static <T> T findWithQueryFirst(Class<T> type, String whereClause, String... args){
        try {
            List<T> finds = SugarRecord.find(type, whereClause, args);
            if(!finds.isEmpty()){
                return finds.get(0);
            }
        } catch (Throwable e) {
            Log.i(TAG, "findWithQueryFirst" + e);
        }
        return null;
    }


    /**
     * Passes groupBy, orderBy and limit straight to SugarRecord.find as SQL fragments, and returns
     * null on failure.
     */
    public static <T> List<T> findWithQuery(Class<T> type, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit){
        try {
            return SugarRecord.find(type, whereClause, whereArgs, groupBy, orderBy, limit);
        } catch (Throwable e) {
            Log.i("ignore", "ignore:" + e);
            Log.i(TAG, "findWithQuery" + e);
            return null;
        }
    }
}
