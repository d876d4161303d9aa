/*
 * Holds a list of TaskData; getData hands back the stored list itself, and setData replaces it.
 */
package com.mivalio.models.taskdetails;

import java.util.ArrayList;
import java.util.List;

public class TaskDetails {

    private ArrayList<TaskData> data;

    public List<TaskData> getData() {
        return data;
    }

    public void setData(ArrayList<TaskData> data) {
        this.data = data;
    }
}
