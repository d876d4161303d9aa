/*
 * Callback that reports a new count and passes a string list to deleteTask.
 */
package com.mivalio.listener;

import java.util.ArrayList;

public interface OnCountChange {

    void onCountChanged(int count);

    void deleteTask(ArrayList<String> arrayList);
}
