/*
 * Opens the Sugar database through DaSugarContext and records success in a process-wide atomic
 * flag. checkSugarDbIsRight reports false until openDb completes without throwing, and terminate
 * leaves the flag unchanged.
 */
package com.calbera.pocketfitness.db;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SugarDbCheckUtils {

    private static AtomicBoolean mDatabaseInited = new AtomicBoolean(false);

    public static boolean checkSugarDbIsRight() {
        return mDatabaseInited.get();
    }

    public static void openDb(Context context) {
        try {
            DaSugarContext.init(context);
            DaSugarContext.getSugarContext().getSugarDb().getDB();
            mDatabaseInited.set(true);
        } catch (Throwable e) {
            Log.v("Database", "Failed to open database", e);
        }
    }

    public static void terminate() {
        DaSugarContext.terminate();
    }

}
