/*
 * Wraps Sugar ORM's process-wide context: init must run before getSugarContext, which throws until
 * then, and terminate clears both Sugar's context and the wrapper. Each listed entity gets its
 * table by running the CREATE statement that Sugar's SchemaGenerator builds, reached through a
 * small subclass. getSugarDb reaches SugarContext's protected getter by reflection.
 */
package com.calbera.pocketfitness.db;

import android.content.Context;

import com.calbera.pocketfitness.db.model.LessonCollectionModel;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.db.model.LessonOnlineModel;
import com.orm.SchemaGenerator;
import com.orm.SugarContext;
import com.orm.SugarDb;
import com.orm.SugarRecord;

import java.lang.reflect.Method;

/**
 * Sugar ORM's SugarContext as the app uses it. Besides starting Sugar, init makes the tables of
 * the app's entities: Sugar finds entity classes by scanning the APK's dex files, which fails on a
 * host without them (the JVM test host), and the tables are then missing.
 */
public final class DaSugarContext {

    /**
     * An entity missing from this list gets no table wherever Sugar's scan finds nothing.
     */
    private static final Class<?>[] ENTITIES = {
            LessonCollectionModel.class, LessonHistoryModel.class, LessonOnlineModel.class};

    private static DaSugarContext instance;

    private DaSugarContext() {
    }

    public static void init(Context context) {
        // Sugar is started before the table statements, which go through SugarRecord.
        SugarContext.init(context);
        instance = new DaSugarContext();
        TableSql tableSql = new TableSql(context);
        for (Class<?> entity : ENTITIES) {
            SugarRecord.executeQuery(tableSql.of(entity));
        }
    }

    public static DaSugarContext getSugarContext() {
        if (instance == null) {
            throw new NullPointerException("DaSugarContext.init(context) has not run");
        }
        return instance;
    }

    /** Sugar's database helper, which SugarContext keeps to itself (protected). */
    public SugarDb getSugarDb() {
        try {
            // getDeclaredMethod looks at SugarContext alone; if the method is not there, the call
            // throws IllegalStateException.
            Method method = SugarContext.class.getDeclaredMethod("getSugarDb");
            method.setAccessible(true);
            return (SugarDb) method.invoke(SugarContext.getSugarContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void terminate() {
        SugarContext.terminate();
        // Until the next init, getSugarContext throws again.
        instance = null;
    }

    /** Sugar's own CREATE TABLE IF NOT EXISTS statement for an entity. */
    private static final class TableSql extends SchemaGenerator {
        TableSql(Context context) {
            super(context);
        }

        String of(Class<?> entity) {
            return createTableSQL(entity);
        }
    }
}
