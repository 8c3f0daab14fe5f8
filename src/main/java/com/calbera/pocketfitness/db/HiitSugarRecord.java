/*
 * Base record for the app's tables: save returns 0 instead of throwing on an Exception, and
 * findWithQuery returns null on an Exception.
 */
package com.calbera.pocketfitness.db;

import com.orm.SugarRecord;

import java.util.List;

public class HiitSugarRecord extends SugarRecord {

    @Override
    public long save() {

        try {
            return super.save();
        }catch (Exception e){
            return 0;
        }

    }


    public static <T> List<T> findWithQuery(Class<T> type, String query, String... args) {
        try{
            return SugarRecord.findWithQuery(type, query, args);
        }catch (Exception e){
            return null;
        }
    }
}
