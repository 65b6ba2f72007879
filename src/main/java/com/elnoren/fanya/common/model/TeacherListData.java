package com.elnoren.fanya.common.model;

/**
 * A course's teacher list reply: result 1 when it was read.
 */
public class TeacherListData {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
