/*
 * Keeps the training totals (cycles, days, calories) in preferences rather than in a table. upload
 * adds to the stored totals, clear zeroes them, replaceAll overwrites them with the server's
 * values, and load reads them back, adding today when needed. Apart from replaceAll, each change
 * posts a TYPE_TRAINING SyncEvent and advances the counter.
 */
package com.calbera.pocketfitness.cache;

import android.content.Context;

import com.calbera.pocketfitness.db.DbUtils;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.model.UserTrainingModel;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.PreferenceUtils;

class TrainingSync implements SyncStrategy {
    private int counter;

    public TrainingSync() {
        counter = 0;
    }

    @Override
    public int getCounter() {
        // Returns the current value and then advances it, so two reads in a row differ by one.
        return this.counter++;
    }

    @Override
    public <T> void upload(Context context, T data) {
        if (data instanceof UserTrainingModel) {
            UserTrainingModel train = (UserTrainingModel) data;

            long cycles = (long) PreferenceUtils.get(context, PreferenceUtils.trainingCycles, 0l);
            int days = (int) PreferenceUtils.get(context, PreferenceUtils.trainingDays, 0);
            long cals = (long)PreferenceUtils.get(context, PreferenceUtils.trainingCals, 0l);

            // Example: stored 10 cycles plus a lesson of 3 gives 13; calories add the same way,
            // and days are written back as read.
            PreferenceUtils.put(context, PreferenceUtils.trainingCycles, train.cycles + cycles);
            PreferenceUtils.put(context, PreferenceUtils.trainingDays, days);
            PreferenceUtils.put(context, PreferenceUtils.trainingCals, train.cals + cals);

            EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_TRAINING, SyncManager.ACTION_SAVE, train));
            increment();
        }
    }

    @Override
    public <T> void delete(Context context, T data) {
        // clear already advances the counter, so a delete moves it by two.
        clear(context);

        counter++;
    }

    @Override
    public void clear(Context context) {
        PreferenceUtils.put(context, PreferenceUtils.trainingCycles, 0l);
        PreferenceUtils.put(context, PreferenceUtils.trainingDays, 0);
        PreferenceUtils.put(context, PreferenceUtils.trainingCals, 0l);

        EventBusHolder.getEventBus().post(SyncManager.SyncEvent.of(SyncManager.TYPE_TRAINING, SyncManager.ACTION_CLEAR, null));
        increment();
    }

    @Override
    public <T> void replaceAll(Context context, T data) {
        if (data instanceof UserTrainingModel) {
            UserTrainingModel onlineTrain = (UserTrainingModel) data;
            // The flag records whether the server's day count already includes today; load reads
            // it to avoid counting today twice.
            PreferenceUtils.put(context, PreferenceUtils.trainingContainsDay, onlineTrain.isContainsDay);
            PreferenceUtils.put(context, PreferenceUtils.trainingCycles, onlineTrain.cycles);
            PreferenceUtils.put(context, PreferenceUtils.trainingDays, onlineTrain.days);
            PreferenceUtils.put(context, PreferenceUtils.trainingCals, onlineTrain.cals);
        }
    }

    @Override
    public <T> T load(Context context) {
        long cycles = (long) PreferenceUtils.get(context, PreferenceUtils.trainingCycles, 0l);
        int days = (int) PreferenceUtils.get(context, PreferenceUtils.trainingDays, 0);
        long cals = (long) PreferenceUtils.get(context, PreferenceUtils.trainingCals, 0l);
        boolean isContainsDay = (boolean)PreferenceUtils.get(context, PreferenceUtils.trainingContainsDay, false);

        // Example: 4 stored days, flag false and the last history row updated today give 5; with
        // the flag true, 4 is returned.
        if (!isContainsDay && isTrainedToday()) {
            days++;
        }
        return (T) new UserTrainingModel(cycles, days, cals);
    }

    public boolean isTrainedToday() {
        LessonHistoryModel last = DbUtils.last(LessonHistoryModel.class);
        if (last == null) {
            return false;
        }
        // updatedTime is scaled by 1000, treating it as seconds and giving isToday milliseconds.
        return DateTimeUtils.isToday(last.updatedTime * 1000L);
    }

    @Override
    public void increment() {
        counter++;
    }
}
