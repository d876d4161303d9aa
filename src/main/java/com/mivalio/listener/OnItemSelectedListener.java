/*
 * Single callback that receives one date as a string.
 */
package com.mivalio.listener;

public interface OnItemSelectedListener {

    void apiRemoveException(String date);
}
