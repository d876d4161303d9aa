package com.mivalio.listener;

import android.view.View;

/**
 * What a task card tells its checkout screen: which card is in use, that the others should fold,
 * and that it was removed.
 */
public interface JobItemListener {

    void setTaskItemPosition(View view, boolean isPickup);

    void closeOtherItems(View view, boolean isPickup);

    void onTaskRemoved(View view, boolean isPickup);
}
