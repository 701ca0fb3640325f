/*
 * Tracks one quiz question's state and carries it between screens as a Parcelable. Both flags
 * start false and are set from outside. reset clears them but keeps the id.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question of a quiz: the word's id and how it was answered.
 */
public class QuestionItem implements Parcelable {
    private final int id;
    private boolean answered;
    private boolean correctAnswered;

    public QuestionItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isCorrectAnswered() {
        return correctAnswered;
    }

    public void setCorrectAnswered(boolean correctAnswered) {
        this.correctAnswered = correctAnswered;
    }

    /** Makes the question unanswered again, for a new run. */
    public void reset() {
        answered = false;
        correctAnswered = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as id, answered, correct, and createFromParcel must read them in that
        // same order; each boolean is written as 1 or 0.
        dest.writeInt(id);
        dest.writeInt(answered ? 1 : 0);
        dest.writeInt(correctAnswered ? 1 : 0);
    }

    public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel in) {
            QuestionItem item = new QuestionItem(in.readInt());
            // Only 1 reads back as true; any other int gives false.
            item.answered = in.readInt() == 1;
            item.correctAnswered = in.readInt() == 1;
            return item;
        }

        @Override
        public QuestionItem[] newArray(int size) {
            return new QuestionItem[size];
        }
    };
}
