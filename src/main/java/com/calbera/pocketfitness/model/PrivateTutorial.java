/*
 * Holds a user's profile answers (gender, age, current and target weight, goal, fitness experience
 * and weekly frequency) as public int codes plus a uid, and passes them between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same seven ints in the
 * same order. Because uid is never written, a parcelled copy always comes back with an empty uid.
 */
package com.calbera.pocketfitness.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateTutorial implements Parcelable {
    public int gender;
    public int age;
    public int currWeight;
    public int targetWeight;
    public int goals;
    public int fitType;
    public int frequency;
    public String uid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeInt(currWeight);
        dest.writeInt(targetWeight);
        dest.writeInt(goals);
        dest.writeInt(fitType);
        dest.writeInt(frequency);
    }

    /**
     * Gender codes stored in gender, which stays -1 while unset.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * Codes for the goals field, numbered from 1 so they never collide with the -1 unset marker.
     */
    public static final int G_TYPE_FAT_BURNING = 1;  // 燃脂塑形
    public static final int G_TYPE_BODY_SHAPE = 2; //  体态改善
    public static final int G_TYPE_MUSCLE_GAINING = 3; // 增长肌肉
    public static final int G_TYPE_SPORTS = 4; // 运动能力

    /**
     * Codes for the frequency field, also starting at 1.
     */
    public static final int FRE_TYPE_1_3 = 1; // 每周训练1~3次
    public static final int FRE_TYPE_3_5 = 2; // 每周训练3~5次
    public static final int FRE_TYPE_6_7 = 3; // 每周训练6~7次
    public static final int FRE_TYPE_NO_IDEA = 4; // 每周训练次不清楚

    /**
     * Codes for the fitType field, running from 1 to 5.
     */
    public static final int FT_TYPE_ROOKIE = 1; // 新手 不尝试过
    public static final int FT_TYPE_FEW_EXPERIENCE = 2; // 尝试过少数动作
    public static final int FT_TYPE_NO_EXPERIENCE = 3;
    public static final int FT_TYPE_FREQUENTLY = 4; // 经常健身运动
    public static final int FT_TYPE_PROFESSIONAL = 5; //  资深健身/运动爱好者



    /**
     * Every int field starts at -1 to mark an unanswered question, and uid starts empty rather
     * than null.
     */
    public PrivateTutorial () {
        this.gender = -1;
        this.age = -1;
        this.currWeight = -1;
        this.targetWeight = -1;
        this.goals = -1;
        this.fitType = -1;
        this.frequency = -1;
        this.uid = "";
    }

    protected PrivateTutorial(Parcel in) {
        gender = in.readInt();
        age = in.readInt();
        currWeight = in.readInt();
        targetWeight = in.readInt();
        goals = in.readInt();
        fitType = in.readInt();
        frequency = in.readInt();
        // uid is not parcelled
        uid = "";
    }

    /**
     * Required by Parcelable: rebuilds instances through the Parcel constructor and allocates
     * typed arrays of the requested size.
     */
    public static final Creator<PrivateTutorial> CREATOR = new Creator<PrivateTutorial>() {
        @Override
        public PrivateTutorial createFromParcel(Parcel in) {
            return new PrivateTutorial(in);
        }

        @Override
        public PrivateTutorial[] newArray(int size) {
            return new PrivateTutorial[size];
        }
    };

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setAge (int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setCurrWeight(int currWeight) {
        this.currWeight = currWeight;
    }

    public void setTargetWeight(int targetWeight) {
        this.targetWeight = targetWeight;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public int getGoals() {
        return goals;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setUid (String uid) {
        this.uid = uid;
    }

    public void setFitType(int fitType) {
        this.fitType = fitType;
    }

    public int getFitType() {
        return this.fitType;
    }

    public int getFrequency() {
        return this.frequency;
    }
}
